/*
 * Maps fixed relation ids to relation names through a list rebuilt on each call, and renders a
 * relation by its name.
 */
package app.network;

import java.util.ArrayList;

public class Relation {
    public String id;
    public String name;

    /**
     * Matches by exact string equality, so getNameById("5") returns "SPOUSE (HUSBAND/ WIFE)",
     * while "05" or null matches nothing and yields an empty string.
     */
    public String getNameById(String id){
        for(Relation relation : getRelations()){
            if(relation.id.equals(id)){
                return relation.name;
            }
        }
        return "";
    }

    public Relation() {
    }

    public Relation(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a new list of 13 entries with ids "1" to "13" on every call, so changing a returned
     * list never affects later lookups.
     */
    public ArrayList<Relation> getRelations(){
        ArrayList<Relation> relations = new ArrayList<>();
        relations.add(new Relation("1", "FATHER"));
        relations.add(new Relation("2", "MOTHER"));
        relations.add(new Relation("3", "SON"));
        relations.add(new Relation("4", "DAUGHTER"));
        relations.add(new Relation("5", "SPOUSE (HUSBAND/ WIFE)"));
        relations.add(new Relation("6", "HUSBAND"));
        relations.add(new Relation("7", "WIFE"));
        relations.add(new Relation("8", "BROTHER"));
        relations.add(new Relation("9", "SISTER"));
        relations.add(new Relation("10", "DAUGHTER IN LAW"));
        relations.add(new Relation("11", "BROTHER IN LAW"));
        relations.add(new Relation("12", "GRAND DAUGHTER"));
        relations.add(new Relation("13", "GRAND SON"));
        return relations;
    }

    @Override
    public String toString() {
        return name;
    }
}
