#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
  1. lays the sources that compile (src/main/java and stubs/, less those in build/excluded.txt)
     into target/gen/src as links;
  2. unpacks the classes of every AAR (target/gen/aars, copied there by maven-dependency-plugin)
     into target/classes, and the test AARs into target/test-classes;
  3. merges the app's resources with the libraries' (rewritten where Debian's aapt v10 rejects
     them), runs aapt, moves the attr type from 0x7f01 to 0x7f04 where public.xml pins it, and
     writes R.java for the app and for each library package from the merged table;
  4. writes Robolectric's test_config.properties.
`prepare.py --check-res DIR` runs only aapt on the resources into DIR, to see its errors.
"""
import io, os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
GEN = os.path.join(ROOT, 'target', 'gen')
APP_PACKAGE = 'at.solmerel.cydevex.lite'
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# aapt takes the first -S that holds a name: the app, then these, then the rest.
FIRST_LIBS = ['material', 'appcompat']
ATTR_AAPT, ATTR_REAL = 0x01, 0x04  # aapt v10 forces attr to type 1; the code reads 0x7f04....


def read_excluded():
    path = os.path.join(ROOT, 'build', 'excluded.txt')
    out = set()
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(line.split()[0])
    return out


def lay_sources():
    excluded = read_excluded()
    dst = os.path.join(GEN, 'src')
    shutil.rmtree(dst, ignore_errors=True)
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            for f in files:
                if not f.endswith(('.kt', '.java')):
                    continue
                src = os.path.join(d, f)
                rel = os.path.relpath(src, ROOT)
                if rel in excluded:
                    continue
                target = os.path.join(dst, os.path.relpath(src, top))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                os.symlink(src, target)


def unpack_classes(aar_dir, out_dir):
    """Unpacks the AARs' classes into out_dir once, and removes from it every other file, so that
    no class of an earlier build (a file since left out, a stand-in since removed) stays visible."""
    aars = sorted(f for f in os.listdir(aar_dir) if f.endswith('.aar')) if os.path.isdir(aar_dir) else []
    stamp = os.path.join(out_dir, '.aars')
    listing = os.path.join(out_dir, '.aar-files')
    if not (os.path.exists(stamp) and open(stamp).read() == '\n'.join(aars) and os.path.exists(listing)):
        shutil.rmtree(out_dir, ignore_errors=True)
        names = []
        for name in aars:
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
                for inner in z.namelist():
                    if inner == 'classes.jar' or (inner.startswith('libs/') and inner.endswith('.jar')):
                        with zipfile.ZipFile(io.BytesIO(z.read(inner))) as jar:
                            for info in jar.infolist():
                                n = info.filename
                                if info.is_dir() or n.startswith('META-INF/') and not n.endswith('.kotlin_module') \
                                        and not n.startswith('META-INF/services/'):
                                    continue
                                target = os.path.join(out_dir, n)
                                os.makedirs(os.path.dirname(target), exist_ok=True)
                                with open(target, 'wb') as f:
                                    f.write(jar.read(info))
                                names.append(n)
        os.makedirs(out_dir, exist_ok=True)
        open(listing, 'w').write('\n'.join(names))
        open(stamp, 'w').write('\n'.join(aars))
    keep = set(open(listing).read().split('\n')) | {'.aars', '.aar-files'}
    for d, _, files in os.walk(out_dir, topdown=False):
        for f in files:
            if os.path.relpath(os.path.join(d, f), out_dir) not in keep:
                os.remove(os.path.join(d, f))
        if d != out_dir and not os.listdir(d):
            os.rmdir(d)


# ---------------------------------------------------------------- library resources

LANG_DIR = re.compile(r'^[a-z]+-([a-z]{2,3}(-r[A-Z]{2})?|b\+[A-Za-z+]+)(-|$)')
API_DIR = re.compile(r'-v(\d+)$')


def keep_res_dir(d):
    m = API_DIR.search(d)
    if m and int(m.group(1)) >= 30:
        return False  # needs a newer framework than aapt v10's (lStar, system colours)
    return not LANG_DIR.match(d)  # translations: the app is in English alone


def rewrite_values(text, macros):
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<id name=("[^"]*")>\s*</id>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<dimen name=("[^"]*")>([^<]*%)</dimen>', r'<item type="dimen" name=\1>\2</item>', text)
    return inline_macros(text, macros)


def inline_macros(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), text) if macros else text


def lib_resources():
    """Unpacks and rewrites each AAR's res/; returns [(name, package, res_dir or None, R.txt text)]."""
    aar_dir = os.path.join(GEN, 'aars')
    out = os.path.join(GEN, 'lib-res')
    libs = []
    fresh = not os.path.exists(os.path.join(out, '.done'))
    if fresh:
        shutil.rmtree(out, ignore_errors=True)
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        base = re.sub(r'-[0-9][^-]*(-[a-z0-9]+)?\.aar$', '', name)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
            names = z.namelist()
            manifest = z.read('AndroidManifest.xml').decode('utf-8', 'replace')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
            res_files = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            res_dir = os.path.join(out, base) if res_files else None
            if res_files and fresh:
                macros = {}
                for n in res_files:
                    if n.endswith('.xml') and '/values' in n:
                        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                            macros[m.group(1)] = m.group(2).strip()
                for n in res_files:
                    d = n.split('/')[1]
                    if not keep_res_dir(d):
                        continue
                    data = z.read(n)
                    if n.endswith('.xml'):
                        text = data.decode('utf-8')
                        if d.startswith('values'):
                            text = rewrite_values(text, macros)
                        else:
                            text = inline_macros(text.replace('"@id/', '"@+id/'), macros)
                        data = text.encode('utf-8')
                    target = os.path.join(out, base, n[4:])
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    open(target, 'wb').write(data)
            libs.append((base, package, res_dir if res_dir and os.path.isdir(res_dir) else None, rtxt))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, '.done'), 'w').write('ok')
    return libs


# ---------------------------------------------------------------- app resources and aapt

def stage_app_res(dst):
    """Copies src/main/res, with public attr ids moved to the type aapt v10 forces (0x7f01)."""
    src = os.path.join(ROOT, 'src', 'main', 'res')
    shutil.rmtree(dst, ignore_errors=True)
    if not os.path.isdir(src):
        os.makedirs(os.path.join(dst, 'values'))
        open(os.path.join(dst, 'values', 'empty.xml'), 'w').write('<resources/>\n')
        return
    shutil.copytree(src, dst)
    for d, _, files in os.walk(os.path.join(dst)):
        for f in files:
            if f.endswith('.xml') and os.path.basename(d).startswith('values'):
                p = os.path.join(d, f)
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'(<public\s+type="attr"[^>]*id=")0x7f%02x' % ATTR_REAL,
                             lambda m: m.group(1) + '0x7f%02x' % ATTR_AAPT, text)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)


def run_aapt(out, libs):
    os.makedirs(out, exist_ok=True)
    app_res = os.path.join(out, 'app-res')
    stage_app_res(app_res)
    order = sorted((l for l in libs if l[2]), key=lambda l: (l[0] not in FIRST_LIBS, FIRST_LIBS.index(l[0])
                                                            if l[0] in FIRST_LIBS else 0, l[0]))
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-F', os.path.join(out, 'resources.ap_'), '-J', out, '--output-text-symbols', out, '-S', app_res]
    for l in order:
        cmd += ['-S', l[2]]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    swap_apk(os.path.join(out, 'resources.ap_'))
    rtxt = os.path.join(out, 'R.txt')
    text = swap_ids_text(open(rtxt).read())
    open(rtxt, 'w').write(text)
    return text


# ---------------------------------------------------------------- the attr type swap

def swap_id(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t == ATTR_AAPT:
            return (v & 0xff00ffff) | (ATTR_REAL << 16)
        if t == ATTR_REAL:
            return (v & 0xff00ffff) | (ATTR_AAPT << 16)
    return v


def swap_ids_text(text):
    return re.sub(r'0x7f0[14][0-9a-f]{4}', lambda m: '0x%08x' % swap_id(int(m.group(0), 16)), text)


REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        swap_u32(buf, off + 4)


def swap_arsc(data):
    buf = bytearray(data)
    _, header_size, size = struct.unpack_from('<HHI', buf, 0)
    pos = header_size
    while pos < size:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:
            swap_package(buf, pos, chead, csize)
        pos += csize
    return bytes(buf)


def swap_package(buf, start, head, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    count, = struct.unpack_from('<I', buf, pool + 8)
    offs = pool + struct.unpack_from('<H', buf, pool + 2)[0]
    if count < ATTR_REAL:
        return
    a, b = offs + 4 * (ATTR_AAPT - 1), offs + 4 * (ATTR_REAL - 1)
    buf[a:a + 4], buf[b:b + 4] = buf[b:b + 4], buf[a:a + 4]
    chunks, pos, first = [], start + head, None
    while pos < start + size:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype in (0x0201, 0x0202):
            first = pos if first is None else first
            tid = buf[pos + 8]
            buf[pos + 8] = ATTR_REAL if tid == ATTR_AAPT else ATTR_AAPT if tid == ATTR_REAL else tid
            if ctype == 0x0201:
                swap_type_chunk(buf, pos, chead)
            chunks.append((buf[pos + 8], ctype != 0x0202, bytes(buf[pos:pos + csize])))
        pos += csize
    if first is not None:  # keep the chunks in type order, each spec before its types
        body = b''.join(c[2] for c in sorted(chunks, key=lambda c: (c[0], c[1])))
        buf[first:first + len(body)] = body


def swap_type_chunk(buf, pos, head):
    count, entries_start = struct.unpack_from('<II', buf, pos + 12)
    for i in range(count):
        off, = struct.unpack_from('<I', buf, pos + head + 4 * i)
        if off == 0xFFFFFFFF:
            continue
        e = pos + entries_start + off
        esize, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # a bag: parent, count, then (name, value) maps
            swap_u32(buf, e + 8)
            n, = struct.unpack_from('<I', buf, e + 12)
            m = e + esize
            for _ in range(n):
                swap_u32(buf, m)
                swap_value(buf, m + 4)
                m += 12
        else:
            swap_value(buf, e + esize)


def swap_xml(data):
    buf = bytearray(data)
    _, header_size, size = struct.unpack_from('<HHI', buf, 0)
    pos = header_size
    while pos < size:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map: the attr id of each attribute name
            for o in range(pos + chead, pos + csize, 4):
                swap_u32(buf, o)
        elif ctype == 0x0102:  # start element
            ext = pos + chead
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_value(buf, ext + attr_start + i * attr_size + 12)
        elif ctype == 0x0104:  # CDATA
            swap_value(buf, pos + chead + 4)
        pos += csize
    return bytes(buf)


def swap_apk(path):
    with zipfile.ZipFile(path) as z:
        entries = [(i, z.read(i)) for i in z.infolist()]
    with zipfile.ZipFile(path + '.tmp', 'w') as z:
        for info, data in entries:
            if info.filename == 'resources.arsc':
                data = swap_arsc(data)
            elif info.filename.endswith('.xml') and data[:4] == b'\x03\x00\x08\x00':
                data = swap_xml(data)
            z.writestr(info, data)
    os.replace(path + '.tmp', path)


# ---------------------------------------------------------------- R classes

def parse_rtxt(text):
    """{type: {name: value}}; values are ints, or lists for int[] styleables."""
    table = {}
    for line in text.splitlines():
        m = re.match(r'int(\[\])? (\w+) (\w+) (.*)$', line.strip())
        if not m:
            continue
        is_array, rtype, name, value = m.groups()
        if is_array:
            value = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)]
        else:
            value = int(value, 0)
        table.setdefault(rtype, {})[name] = value
    return table


def write_r(package, names, merged, out, final):
    lines = ['package %s;' % package, '', '@SuppressWarnings("all")', 'public final class R {']
    mod = 'public static final' if final else 'public static'
    for rtype in sorted(names):
        lines.append('  public static final class %s {' % rtype)
        for name in sorted(names[rtype]):
            value = merged.get(rtype, {}).get(name)
            if isinstance(names[rtype][name], list):
                items = ', '.join('0x%08x' % v for v in (value if isinstance(value, list) else []))
                lines.append('    %s int[] %s = { %s };' % (mod, name, items))
            else:
                lines.append('    %s int %s = 0x%08x;' % (mod, name, value if isinstance(value, int) else 0))
        lines.append('  }')
    lines.append('}')
    target = os.path.join(out, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(target), exist_ok=True)
    open(target, 'w').write('\n'.join(lines) + '\n')


def write_r_classes(rtext, libs):
    out = os.path.join(GEN, 'r')
    shutil.rmtree(out, ignore_errors=True)
    merged = parse_rtxt(rtext)
    write_r(APP_PACKAGE, merged, merged, out, True)
    done = {APP_PACKAGE}
    for _, package, _, lib_rtxt in libs:
        if lib_rtxt.strip() and package not in done:
            done.add(package)
            write_r(package, parse_rtxt(lib_rtxt), merged, out, False)


def write_test_config():
    d = os.path.join(GEN, 'test-resources', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(GEN, 'res', 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def main():
    if len(sys.argv) == 3 and sys.argv[1] == '--check-res':
        run_aapt(os.path.abspath(sys.argv[2]), lib_resources())
        print('aapt: resources ok')
        return
    if len(sys.argv) > 1:
        sys.exit(__doc__)
    lay_sources()
    unpack_classes(os.path.join(GEN, 'aars'), os.path.join(ROOT, 'target', 'classes'))
    unpack_classes(os.path.join(GEN, 'test-aars'), os.path.join(ROOT, 'target', 'test-classes'))
    libs = lib_resources()
    rtext = run_aapt(os.path.join(GEN, 'res'), libs)
    write_r_classes(rtext, libs)
    write_test_config()


if __name__ == '__main__':
    main()
