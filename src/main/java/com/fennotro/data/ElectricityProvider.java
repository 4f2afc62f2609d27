package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An electricity board (bill payment provider). Besides the operator fields it carries the
 * extra bill parameter the board needs (electricity_parameter, an ElectricityParameter name such
 * as BILLING_UNIT or CITY) and the choices for it (data_list).
 *
 * Provider lists travel as Serializable intent extras; the downloaded icon is transient, as in
 * Operator.
 */
public class ElectricityProvider implements Serializable {
    /**
     * Fixed serial version, so serialized copies stay readable while the non-transient fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /*
     * Operator ids of the boards the bill screens treat specially (label of the consumer number,
     * MSEDCL first in the list). The app compares them with the operator_id the server sends.
     * The build that was decompiled had them inlined, so the server's values are not known; each
     * id here is its board's name, and the server must use the same ids.
     */
    public static final String AJMER_VIDYUT = "AJMER_VIDYUT";
    /**
     * These are compile-time constants, so other classes copy their values when compiled. A
     * changed value takes effect there only after those classes are rebuilt too.
     */
    public static final String ASSAM_POWER = "ASSAM_POWER";
    /**
     * ASSAM_POWER and ASSAM_POWER_NON are distinct ids; a prefix test such as startsWith would
     * match both.
     */
    public static final String ASSAM_POWER_NON = "ASSAM_POWER_NON";
    public static final String BANGALORE_ELECTRICITY = "BANGALORE_ELECTRICITY";
    public static final String BHARATPUR_ELECTRICITY = "BHARATPUR_ELECTRICITY";
    public static final String BIKANER_ELECTRICITY = "BIKANER_ELECTRICITY";
    public static final String BRIHAN_MUMBAI = "BRIHAN_MUMBAI";
    public static final String BSES_RAJDHANI = "BSES_RAJDHANI";
    public static final String BSES_YAMUNA = "BSES_YAMUNA";
    public static final String CESC = "CESC";
    public static final String CHAMUNDESHWARI_ELECTRICITY = "CHAMUNDESHWARI_ELECTRICITY";
    public static final String CHHATTISGRAH_ELECTRICITY = "CHHATTISGRAH_ELECTRICITY";
    public static final String DAKSHIN_GUJARAT = "DAKSHIN_GUJARAT";
    public static final String DAKSHIN_HARYANA = "DAKSHIN_HARYANA";
    public static final String DAMAN_DIU = "DAMAN_DIU";
    public static final String DNH_POWER = "DNH_POWER";
    public static final String EASTERN_POWER_AP = "EASTERN_POWER_AP";
    public static final String GULBARGA_ELECTRICITY = "GULBARGA_ELECTRICITY";
    public static final String HUBLI_ELECTRICITY = "HUBLI_ELECTRICITY";
    public static final String INDIA_POWER_ASANSOL = "INDIA_POWER_ASANSOL";
    public static final String JAIPUR_VIDYUT = "JAIPUR_VIDYUT";
    public static final String JAMSHEDPUR_UTILITIES = "JAMSHEDPUR_UTILITIES";
    public static final String JHARKHAND_BIJLI = "JHARKHAND_BIJLI";
    public static final String JODHPUR_VIDYUT = "JODHPUR_VIDYUT";
    public static final String KANPUR_ELECTRICITY = "KANPUR_ELECTRICITY";
    public static final String KOTA_ELECTRICITY = "KOTA_ELECTRICITY";
    public static final String MADHYA_GUJARAT_VIJ = "MADHYA_GUJARAT_VIJ";
    public static final String MEGHALAYA_POWER = "MEGHALAYA_POWER";
    public static final String MSEDCL = "MSEDCL";
    public static final String MUZAFFARPUR_VIDYUT = "MUZAFFARPUR_VIDYUT";
    public static final String NOIDA_POWER = "NOIDA_POWER";
    public static final String NORTH_BIHAR = "NORTH_BIHAR";
    public static final String ODISHA_DISCOMS = "ODISHA_DISCOMS";
    public static final String PASCHIM_GUJARAT = "PASCHIM_GUJARAT";
    public static final String PUNJAB_STATE_POWER = "PUNJAB_STATE_POWER";
    public static final String RELIANCE_ENERGY = "RELIANCE_ENERGY";
    public static final String SNDL_NAGPUR = "SNDL_NAGPUR";
    public static final String SOUTHERN_POWER_AP = "SOUTHERN_POWER_AP";
    public static final String SOUTH_BIHAR = "SOUTH_BIHAR";
    public static final String TATA_POWER_DDL = "TATA_POWER_DDL";
    public static final String TATA_POWER_MUMBAI = "TATA_POWER_MUMBAI";
    public static final String TN_ELECTRICITY = "TN_ELECTRICITY";
    public static final String TORRENT_POWER = "TORRENT_POWER";
    public static final String TP_AJMER = "TP_AJMER";
    public static final String TRIPURA_ELECTRICITY = "TRIPURA_ELECTRICITY";
    public static final String UP_POWER_RURAL = "UP_POWER_RURAL";
    public static final String UP_POWER_URBAN = "UP_POWER_URBAN";
    public static final String UTTARAKHAND_POWER = "UTTARAKHAND_POWER";
    public static final String UTTAR_GUJARAT = "UTTAR_GUJARAT";
    public static final String UTTAR_HARYANA = "UTTAR_HARYANA";
    public static final String WB_ELECTRICITY = "WB_ELECTRICITY";

    public String operator_id;
    public String operator_name;
    /** Icon file name, appended to the image base URL to download the icon. */
    public String image_name;
    /** The downloaded icon, or null while it is not loaded. */
    public transient Bitmap operator_image;
    /** The extra parameter the board asks for (the server's validator value), or "". */
    public String electricity_parameter;
    /** The choices for that parameter (billing units, cities...), possibly empty. */
    public ArrayList<String> data_list;

    /**
     * Stores the list reference as given, not a copy, so later changes to the caller's list show
     * through getData_list.
     */
    public ElectricityProvider(String operator_id, String operator_name, String image_name, Bitmap operator_image,
                               String electricity_parameter, ArrayList<String> data_list) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        // Kept only in memory: after serialization this field always comes back null, and
        // image_name is what remains to fetch the icon again.
        this.operator_image = operator_image;
        this.electricity_parameter = electricity_parameter;
        // A null list passed in stays null; nothing here replaces it with an empty list.
        this.data_list = data_list;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    /**
     * Unlike Operator, there is no getter for operator_image here; the icon is read from the
     * public field.
     */
    public String getImage_name() {
        return image_name;
    }

    public String getElectricity_parameter() {
        return electricity_parameter;
    }

    /**
     * Returns the stored list itself, so callers that add or remove items change this provider's
     * choices.
     */
    public ArrayList<String> getData_list() {
        return data_list;
    }
}
