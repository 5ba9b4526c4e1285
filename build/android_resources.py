#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

What the Android Gradle plugin would do for this app, with Debian's aapt:
1. unpacks each AAR that Maven copied to target/aars: its classes go into target/classes (so javac,
   kotlinc and surefire see them), its res into target/aar/<name>/res;
2. rewrites the few aapt2-era forms in those res that aapt 10 rejects;
3. links src/main/res with the libraries' res into target/resources.ap_ and writes the app's R;
4. writes an R for each library package with the app's ids (the libraries' code reads them);
5. writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
Steps 1-2 run once per AAR, step 3-5 only when an input is newer than the resource apk.
"""
import glob
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APK = os.path.join(TARGET, 'resources.ap_')
SYMBOLS = os.path.join(TARGET, 'r-symbols')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
RES = os.path.join(ROOT, 'src', 'main', 'res')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.elrivia.chatadoc'

# Pre-AndroidX classes that pre-AndroidX libraries (graphview) name, and where they now live.
JETIFY = {
    b'android/support/v4/view/ViewCompat': b'androidx/core/view/ViewCompat',
    b'android/support/v4/widget/EdgeEffectCompat': b'androidx/core/widget/EdgeEffectCompat',
}


def jetify(data):
    """Renames JETIFY's classes in the constant pool of one class file."""
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4,
             19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in JETIFY.items():
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + sizes[tag]])
            pos += 1 + sizes[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


def unpack_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith('.class') or name.startswith('META-INF/'):
                continue
            data = z.read(name)
            if any(old in data for old in JETIFY):
                data = jetify(data)
            path = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


def fix_res(res):
    """The aapt2-era forms that aapt 10 refuses, rewritten in place."""
    for d in glob.glob(os.path.join(res, '*-v3[0-9]*')):
        shutil.rmtree(d)
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', new)
            new = re.sub(r'<dimen name=("[^"]*")>(-?[0-9.]+%)</dimen>', r'<item name=\1 type="fraction">\2</item>', new)
            new = re.sub(r'(<declare-styleable.*?</declare-styleable>)',
                         lambda m: re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                                          lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(1)),
                         new, flags=re.S)
        elif os.path.basename(os.path.dirname(path)).startswith('layout'):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def unpack_aars():
    """Each AAR once: classes into target/classes, res, R.txt and manifest into target/aar/<name>."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(UNPACKED, name)
        done = os.path.join(out, '.done')
        if not os.path.exists(done) or os.path.getmtime(done) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml', 'classes.jar') \
                            or (entry.startswith('libs/') and entry.endswith('.jar')):
                        z.extract(entry, out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    unpack_classes(jar)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_res(os.path.join(out, 'res'))
            open(done, 'w').close()
        libs.append(out)
    return libs


def newest(paths):
    t = 0
    for p in paths:
        if os.path.isfile(p):
            t = max(t, os.path.getmtime(p))
        for d, _, files in os.walk(p):
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(d, f)))
    return t


def read_symbols(path):
    """R.txt lines: '<int|int[]> <type> <name> <value>'."""
    symbols = []
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                symbols.append(tuple(parts))
    return symbols


def write_r(package, symbols, values):
    """One R.java for package, holding the symbols it names, each with the app's value."""
    by_type = {}
    for kind, rtype, name, _ in symbols:
        key = (kind, rtype, name)
        if key in values:
            by_type.setdefault(rtype, {})[name] = (kind, values[key])
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        for name, (kind, value) in sorted(by_type[rtype].items()):
            lines.append('    public static final %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def library_package(manifest):
    with open(manifest, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def link(libs):
    res_dirs = [d for d in (os.path.join(lib, 'res') for lib in libs) if os.path.isdir(d)]
    inputs = [MANIFEST, RES, ASSETS, AARS, os.path.abspath(__file__)]
    if os.path.exists(APK) and os.path.getmtime(APK) >= newest(inputs):
        return
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(SYMBOLS, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-S', RES]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    cmd += ['-I', FRAMEWORK, '-J', GEN, '-F', APK + '.tmp', '--output-text-symbols', SYMBOLS]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    values = {(k, t, n): v for k, t, n, v in read_symbols(os.path.join(SYMBOLS, 'R.txt'))}
    packages = {}
    for lib in libs:
        rtxt, manifest = os.path.join(lib, 'R.txt'), os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(rtxt) and os.path.exists(manifest):
            package = library_package(manifest)
            if package and package != PACKAGE:
                packages.setdefault(package, []).extend(read_symbols(rtxt))
    for package, symbols in packages.items():
        write_r(package, symbols, values)
    os.replace(APK + '.tmp', APK)


def test_config():
    path = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, APK, PACKAGE))


def main():
    os.makedirs(CLASSES, exist_ok=True)
    link(unpack_aars())
    test_config()


if __name__ == '__main__':
    main()
