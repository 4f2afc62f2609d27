#!/usr/bin/env python3
"""Generates the missing Android resources from the Java code's R.* references.
Never overwrites an existing layout/drawable file; values files are merged (existing entries kept)."""
import os, re, sys, collections, zlib, struct, hashlib, colorsys

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
JAVA = [f'{ROOT}/src/main/java', f'{ROOT}/stubs/java']
RES = f'{ROOT}/src/main/res'

def strip(src):
    src = re.sub(r'/\*.*?\*/', lambda m: re.sub(r'[^\n]', ' ', m.group(0)), src, flags=re.S)
    src = re.sub(r'//[^\n]*', '', src)
    src = re.sub(r'"(\\.|[^"\\\n])*"', '""', src)
    return src

files = {}
for base in JAVA:
    for d, _, fs in os.walk(base):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(d, f)
                files[p] = strip(open(p, encoding='utf-8', errors='replace').read())

classpkg = {}
for p, s in files.items():
    m = re.search(r'^\s*package\s+([\w.]+)\s*;', s, re.M)
    pkg = m.group(1) if m else ''
    classpkg[os.path.basename(p)[:-5].split('.')[0]] = pkg

ANDROID_SIMPLE = {'android.widget', 'android.view', 'android.webkit'}
SUB = {  # more specific types win when one id is cast to several
    'View': 0, 'ViewGroup': 1, 'TextView': 2, 'ImageView': 2, 'LinearLayout': 2, 'EditText': 3, 'Button': 3,
    'CheckBox': 4, 'RadioButton': 4, 'AutoCompleteTextView': 4, 'ImageButton': 3, 'AppCompatButton': 4,
}
CONTAINERS_FILL = ('RecyclerView', 'ListView', 'ViewPager', 'ViewPager2', 'WebView', 'GridView',
                   'ExpandableListView', 'EmptyRecyclerView', 'FragmentContainerView', 'SwipeRefreshLayout',
                   'NestedScrollView', 'ScrollView')


def human(name):
    n = re.sub(r'^(tv|txt|btn|et|iv|img|ll|rl|rv|cb|sw|sp|ib|fab|cv|lbl|ed|edt|tl|til|ch|rb|rg|pb|vp)(?=[A-Z_0-9])', '', name)
    n = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', n).replace('_', ' ').strip()
    if not n:
        n = name
    return n[:1].upper() + n[1:]


def typeof(simple, imports, pkg):
    simple = re.sub(r'<.*', '', simple)
    if '.' in simple and simple[0].islower():
        fq = simple
    elif simple in imports:
        fq = imports[simple]
    elif simple in classpkg and classpkg[simple]:
        fq = classpkg[simple] + '.' + simple
    else:
        fq = 'android.widget.' + simple
    pk = fq.rsplit('.', 1)[0]
    s = fq.rsplit('.', 1)[1]
    if pk in ANDROID_SIMPLE:
        return s
    return fq


def guess_from_id(i):
    l = i.lower()
    for pre, t in (('btn', 'Button'), ('button', 'Button'), ('tv', 'TextView'), ('txt', 'EditText'), ('et', 'EditText'),
                   ('iv', 'ImageView'), ('img', 'ImageView'), ('rv', 'androidx.recyclerview.widget.RecyclerView'),
                   ('ll', 'LinearLayout'), ('cb', 'CheckBox'), ('sp', 'Spinner')):
        if l.startswith(pre):
            return t
    return 'View'


layouts = collections.defaultdict(dict)   # layout -> id -> type
layout_clicks = collections.defaultdict(set)
layout_refs = set()
simple_text_layouts = set()
ids_all = set()
other = collections.defaultdict(set)       # rtype -> names
activity_layout = {}                       # class simple name -> layout

for p, s in files.items():
    cls = os.path.basename(p)[:-5].split('.')[0]
    for m in re.finditer(r'(?<![\w.])setContentView\(\s*R\.layout\.(\w+)', s):
        activity_layout.setdefault(cls, m.group(1))

for p, s in files.items():
    cls = os.path.basename(p)[:-5].split('.')[0]
    m = re.search(r'^\s*package\s+([\w.]+)\s*;', s, re.M)
    pkg = m.group(1) if m else ''
    imports = {}
    for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', s, re.M):
        imports[m.group(1).rsplit('.', 1)[1]] = m.group(1)
    for m in re.finditer(r'\bR\.(\w+)\.(\w+)', s):
        t, n = m.group(1), m.group(2)
        if t == 'layout':
            layout_refs.add(n)
        elif t == 'id':
            ids_all.add(n)
        else:
            other[t].add(n)
    for m in re.finditer(r'new\s+ArrayAdapter\s*(?:<[^>]*>)?\s*\([^;]*?R\.layout\.(\w+)', s):
        simple_text_layouts.add(m.group(1))
    # declarations
    decls = []
    for m in re.finditer(r'\b([A-Z][\w]*(?:\.[A-Z]\w*)*)(?:<[^;(){}]*?>)?(?:\[\])?\s+(\w+)\s*(?=[=;,)])', s):
        decls.append((m.start(), m.group(2), m.group(1)))
    def vartype(name, pos):
        best = None
        for (q, n, t) in decls:
            if n == name:
                if q <= pos and (best is None or q > best[0]):
                    best = (q, t)
        if best is None:
            for (q, n, t) in decls:
                if n == name:
                    return t
            return None
        return best[1]
    # inflations
    infl = []  # (pos, var, layout)
    for m in re.finditer(r'(\w+)\s*=\s*(?:\([\w.]+\)\s*)?[^;=]*?\binflate\(\s*R\.layout\.(\w+)', s):
        infl.append((m.start(), m.group(1), m.group(2)))
    for m in re.finditer(r'(\w+)\s*\.\s*setContentView\(\s*R\.layout\.(\w+)', s):
        infl.append((m.start(), m.group(1), m.group(2)))
    for m in re.finditer(r'(\w+)\s*=\s*[\w.]*inflate\(\s*\w+\s*,\s*R\.layout\.(\w+)', s):
        infl.append((m.start(), m.group(1), m.group(2)))
    own = [m.group(1) for m in re.finditer(r'(?<![\w.])setContentView\(\s*R\.layout\.(\w+)', s)]
    all_infl_layouts = [l for (_, _, l) in infl]
    for m in re.finditer(r'inflate\(\s*R\.layout\.(\w+)', s):
        all_infl_layouts.append(m.group(1))

    def layout_for(recv, pos):
        if recv in (None, 'this', 'getActivity()', 'requireActivity()') or recv.endswith('.this'):
            if own:
                return own[0]
        if recv:
            cands = [(q, l) for (q, v, l) in infl if v == recv]
            if cands:
                pre = [c for c in cands if c[0] <= pos]
                return (max(pre) if pre else min(cands))[1]
            t = vartype(recv.split('.')[-1], pos)
            if t and t in activity_layout:
                return activity_layout[t]
            rv = recv.split('.')[-1]
            if rv in activity_layout:
                return activity_layout[rv]
        nonown = sorted(set(all_infl_layouts) - set(own))
        if len(nonown) == 1:
            return nonown[0]
        if recv is None and own:
            return own[0]
        if all_infl_layouts:
            # nearest inflate by position
            pos_l = [(abs(q - pos), l) for (q, v, l) in infl]
            if pos_l:
                return min(pos_l)[1]
            return all_infl_layouts[0]
        if own:
            return own[0]
        return None

    for m in re.finditer(r'(?:([\w.()]+?)\s*\.\s*)?findViewById\(\s*R\.id\.(\w+)\s*\)', s):
        recv, vid = m.group(1), m.group(2)
        if recv and recv.endswith('getView()'):
            recv = None
        if recv and recv.startswith('(') :
            recv = None
        before = s[max(0, m.start() - 200):m.start()]
        t = None
        c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*\(?\s*$', before)
        if c:
            t = c.group(1)
        else:
            d = re.search(r'\b([A-Z][\w.]*)(?:<[^;]*>)?\s+\w+\s*=\s*$', before)
            if d:
                t = d.group(1)
            else:
                a = re.search(r'(?:^|[\s;{(])([\w.]+)\s*=\s*$', before)
                if a:
                    t = vartype(a.group(1).split('.')[-1], m.start())
        lay = layout_for(recv, m.start())
        if t is None or t in ('View', 'var'):
            tt = guess_from_id(vid)
        else:
            tt = typeof(t, imports, pkg)
        if lay:
            cur = layouts[lay].get(vid)
            if cur is None or SUB.get(cur.rsplit('.', 1)[-1], 5) < SUB.get(tt.rsplit('.', 1)[-1], 5) and cur == 'View':
                layouts[lay][vid] = tt
            elif SUB.get(cur.rsplit('.', 1)[-1], 9) < SUB.get(tt.rsplit('.', 1)[-1], 9):
                layouts[lay][vid] = tt
    # onClick handlers of activities
    if own and re.search(r'extends\s+(AppCompatActivity|Activity|FragmentActivity)', s):
        for m in re.finditer(r'public\s+void\s+(\w+)\s*\(\s*(?:final\s+)?View\s+\w+\s*\)', s):
            name = m.group(1)
            if name in ('onClick',):
                continue
            if len(re.findall(r'\b' + name + r'\b', s)) == 1:
                layout_clicks[own[0]].add(name)

os.makedirs(f'{RES}/layout', exist_ok=True)
os.makedirs(f'{RES}/values', exist_ok=True)

def esc(t):
    return t.replace('&', '&amp;').replace('<', '&lt;').replace('"', '&quot;').replace("'", "\\'")

def view_xml(vid, t, clicks, fill):
    simple = t.rsplit('.', 1)[-1]
    attrs = [f'android:id="@+id/{vid}"', 'android:layout_width="match_parent"']
    if fill:
        attrs.append('android:layout_height="0dp"')
        attrs.append('android:layout_weight="1"')
    else:
        attrs.append('android:layout_height="wrap_content"')
    inner = ''
    if simple in ('Button', 'AppCompatButton', 'MaterialButton', 'ImageButton', 'CheckBox', 'RadioButton', 'Switch', 'SwitchCompat', 'ToggleButton', 'Chip'):
        if simple != 'ImageButton':
            attrs.append(f'android:text="{esc(human(vid))}"')
        else:
            attrs.append('android:src="@drawable/placeholder"')
    elif simple in ('EditText', 'AppCompatEditText', 'TextInputEditText', 'AutoCompleteTextView', 'OtpView'):
        attrs.append(f'android:hint="{esc(human(vid))}"')
    elif simple in ('TextView', 'AppCompatTextView', 'MaterialTextView'):
        attrs.append(f'android:text="{esc(human(vid))}"')
        attrs.append('android:padding="4dp"')
    elif simple in ('ImageView', 'AppCompatImageView', 'CircleImageView', 'PhotoView'):
        attrs[1] = 'android:layout_width="48dp"'
        attrs[2] = 'android:layout_height="48dp"'
        attrs.append('android:src="@drawable/placeholder"')
    elif simple in ('LinearLayout', 'RelativeLayout', 'FrameLayout', 'CardView', 'MaterialCardView', 'ConstraintLayout', 'RoundRectView', 'ShimmerFrameLayout', 'TableLayout', 'RadioGroup', 'ChipGroup', 'FlexboxLayout'):
        if simple == 'LinearLayout' or simple == 'RadioGroup':
            attrs.append('android:orientation="vertical"')
        if clicks:
            inner = f'\n        <TextView android:layout_width="wrap_content" android:layout_height="wrap_content" android:padding="8dp" android:text="{esc(human(vid))}" />\n    '
    for c in clicks:
        attrs.append(f'android:onClick="{c}"')
    sep = '\n        '
    if inner:
        return f'    <{t}\n        {sep.join(attrs)}>{inner}</{t}>\n'
    return f'    <{t}\n        {sep.join(attrs)} />\n'

def match_click(handler, ids):
    core = re.sub(r'^on|Click(ed)?$|Clicked$', '', handler).lower()
    best = None
    for i in ids:
        il = i.lower().replace('_', '')
        if core and (core in il or il.endswith(core)):
            if best is None or len(i) < len(best):
                best = i
    return best

written = 0
all_layouts = layout_refs | set(layouts)
for lay in sorted(all_layouts):
    path = f'{RES}/layout/{lay}.xml'
    if os.path.exists(path):
        continue
    if lay in simple_text_layouts and not layouts.get(lay):
        xml = ('<?xml version="1.0" encoding="utf-8"?>\n<TextView xmlns:android="http://schemas.android.com/apk/res/android"\n'
               '    android:layout_width="match_parent" android:layout_height="wrap_content" android:padding="12dp" />\n')
        open(path, 'w').write(xml); written += 1
        continue
    views = layouts.get(lay, {})
    clicks = collections.defaultdict(list)
    extra_buttons = []
    for h in sorted(layout_clicks.get(lay, ())):
        v = match_click(h, views)
        if v:
            clicks[v].append(h)
        else:
            extra_buttons.append(h)
    fills = [v for v, t in views.items() if t.rsplit('.', 1)[-1] in CONTAINERS_FILL]
    body = ''
    for v, t in views.items():
        body += view_xml(v, t, clicks.get(v, []), v in fills)
    for h in extra_buttons:
        label = human(re.sub(r'^on|Click$', '', h))
        body += f'    <Button\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content"\n        android:text="{esc(label)}"\n        android:onClick="{h}" />\n'
    ns = 'xmlns:android="http://schemas.android.com/apk/res/android"\n    xmlns:app="http://schemas.android.com/apk/res-auto"'
    if fills:
        xml = f'<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout {ns}\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n    android:orientation="vertical"\n    android:padding="8dp">\n{body}</LinearLayout>\n'
    else:
        xml = (f'<?xml version="1.0" encoding="utf-8"?>\n<ScrollView {ns}\n    android:layout_width="match_parent"\n    android:layout_height="match_parent">\n'
               f'<LinearLayout\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content"\n    android:orientation="vertical"\n    android:padding="8dp">\n{body}</LinearLayout>\n</ScrollView>\n')
    open(path, 'w').write(xml); written += 1
print('layouts written', written, 'of', len(all_layouts))

# ids not defined by any layout
def existing_names(kind):
    names = set()
    vdir = f'{RES}/values'
    for f in os.listdir(vdir):
        for m in re.finditer(r'<(?:item\s+type="%s"|%s)\s+name="([^"]+)"' % (kind, kind), open(f'{vdir}/{f}').read()):
            names.add(m.group(1))
    return names

defined_ids = set()
for f in os.listdir(f'{RES}/layout'):
    defined_ids |= set(re.findall(r'@\+id/(\w+)', open(f'{RES}/layout/{f}').read()))
for d in os.listdir(RES):
    if d.startswith('menu') or d.startswith('navigation'):
        for f in os.listdir(f'{RES}/{d}'):
            defined_ids |= set(re.findall(r'@\+id/(\w+)', open(f'{RES}/{d}/{f}').read()))
missing_ids = sorted(ids_all - defined_ids - existing_names('id'))
if missing_ids:
    path = f'{RES}/values/ids.xml'
    old = open(path).read().replace('</resources>\n', '') if os.path.exists(path) else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    old += ''.join(f'    <item type="id" name="{i}" />\n' for i in missing_ids) + '</resources>\n'
    open(path, 'w').write(old)
print('ids added', len(missing_ids))

def merge_values(fname, kind, entries):
    path = f'{RES}/values/{fname}'
    have = existing_names(kind)
    new = [(n, v) for n, v in entries if n not in have]
    if not new:
        return 0
    old = open(path).read().replace('</resources>\n', '') if os.path.exists(path) else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    old += ''.join(f'    <{kind} name="{n}">{v}</{kind}>\n' for n, v in new) + '</resources>\n'
    open(path, 'w').write(old)
    return len(new)

def str_value(n):
    t = n.replace('_', ' ').strip()
    t = re.sub(r'\s+', ' ', t)
    return esc(t[:1].upper() + t[1:]) if t else n

print('strings added', merge_values('strings.xml', 'string', [(n, str_value(n)) for n in sorted(other['string'])]))

NAMED = {'green': '#2E7D32', 'red': '#C62828', 'blue': '#1565C0', 'white': '#FFFFFF', 'black': '#000000',
         'orange': '#EF6C00', 'yellow': '#F9A825', 'grey': '#757575', 'gray': '#757575', 'purple': '#6A1B9A',
         'pink': '#AD1457', 'primary': '#1A237E', 'accent': '#FF6F00', 'dark': '#212121', 'light': '#EEEEEE',
         'transparent': '#00000000', 'pending': '#EF6C00', 'success': '#2E7D32', 'failed': '#C62828', 'failure': '#C62828'}

def color_value(n):
    l = n.lower()
    for k, v in NAMED.items():
        if k in l:
            return v
    h = int(hashlib.md5(n.encode()).hexdigest()[:4], 16) / 65535.0
    r, g, b = colorsys.hsv_to_rgb(h, 0.6, 0.7)
    return '#%02X%02X%02X' % (int(r * 255), int(g * 255), int(b * 255))

print('colors added', merge_values('colors.xml', 'color', [(n, color_value(n)) for n in sorted(other['color'])]))

def png(path, rgb, w=48, h=48):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        c = struct.pack('>I', len(d)) + t + d
        return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

os.makedirs(f'{RES}/drawable', exist_ok=True)
dw = 0
for n in sorted(other['drawable'] | {'placeholder'}):
    have = [f for f in os.listdir(f'{RES}/drawable') if f.split('.')[0] == n]
    if have:
        continue
    c = color_value(n)
    png(f'{RES}/drawable/{n}.png', bytes.fromhex(c[1:7]))
    dw += 1
print('drawables written', dw)
for t in sorted(other):
    if t not in ('string', 'color', 'drawable'):
        print(t, sorted(other[t])[:20], len(other[t]))
