#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar, links every resource with Debian's aapt v1
and generates the libraries' R classes. The app's R stays the committed R.java: its values are
pinned through a generated public.xml (see ANDROID-BUILD.md)."""
import glob, os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
RES = os.path.join(BASE, 'src', 'main', 'res')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
R_JAVA = os.path.join(BASE, 'src', 'main', 'java', 'com', 'gartaria', 'app', 'R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = os.path.join(TARGET, 'generated-sources', 'aapt')
FILE_TYPES = {'drawable', 'layout', 'menu', 'mipmap', 'xml', 'font', 'raw', 'anim', 'animator', 'color'}


def unpack_aars():
    res_dirs, packages = [], []
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(TARGET, 'aar-unpacked', name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as fh:
            packages.append(re.search(r'package="([^"]+)"', fh.read()).group(1))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            res_dirs.append(res)
    return res_dirs, packages


def fix_res(res):
    for folder in os.listdir(res):
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for path in glob.glob(os.path.join(res, folder, '*.xml')):
            with open(path, encoding='utf-8') as fh:
                text = fh.read()
            text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
            text = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
            text = '\n'.join(l for l in text.split('\n') if 'android:lStar' not in l)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            with open(path, 'w', encoding='utf-8') as fh:
                fh.write(text)


def defined_resources():
    """(type, name) of every resource that src/main/res defines, names as R spells them."""
    found = set()
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for path in glob.glob(os.path.join(RES, folder, '*')):
            if kind == 'values':
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                for tag, attrs in re.findall(r'<(\w+(?:-array)?)\s+([^>]*?)/?>', text):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    if not name or tag in ('attr', 'declare-styleable', 'public', 'resources'):
                        continue
                    kind_of = re.search(r'\btype="([^"]+)"', attrs)
                    t = kind_of.group(1) if tag == 'item' and kind_of else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    found.add((t, name.group(1).replace('.', '_')))
            elif kind in FILE_TYPES:
                found.add((kind, os.path.basename(path).split('.')[0]))
    return found


def write_public(out_dir):
    """public.xml pinning every id R.java names, and every other resource that res defines."""
    defined = defined_resources()
    entries, kind, names = [], None, {}
    with open(R_JAVA, encoding='utf-8') as fh:
        for line in fh:
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static int (\S+) = (\S+);', line)
            if m:
                names[(kind, m.group(1))] = int(m.group(2), 0)
    styles = {}
    for path in glob.glob(os.path.join(RES, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as fh:
            for real in re.findall(r'<style\s+name="([^"]+)"', fh.read()):
                styles[real.replace('.', '_')] = real
    for (k, n), value in sorted(names.items(), key=lambda e: e[1]):
        if k == 'id':
            entries.append('<item type="id" name="%s"/>' % n)
        elif (k, n) not in defined:
            continue
        entries.append('<public type="%s" name="%s" id="0x%08x"/>' % (k, styles.get(n, n) if k == 'style' else n, value))
    os.makedirs(os.path.join(out_dir, 'values'), exist_ok=True)
    with open(os.path.join(out_dir, 'values', 'public.xml'), 'w', encoding='utf-8') as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n    %s\n</resources>\n' % '\n    '.join(entries))


def main():
    res_dirs, packages = unpack_aars()
    pinned = os.path.join(TARGET, 'pinned-res')
    shutil.rmtree(pinned, ignore_errors=True)
    write_public(pinned)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '-J', GEN, '-M', MANIFEST, '-S', RES, '-S', pinned]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['--auto-add-overlay', '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(GEN, 'com', 'gartaria', 'app', 'R.java'))
    for path in glob.glob(os.path.join(GEN, '**', 'R.java'), recursive=True):
        with open(path, encoding='utf-8') as fh:
            text = fh.read()
        text = re.sub(r'(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)',
                      r'\1 public static final int ColorStateListItem_android_lStar = \2;', text)
        with open(path, 'w', encoding='utf-8') as fh:
            fh.write(text)


if __name__ == '__main__':
    main()
