import glob, os, re, shutil, subprocess, zipfile
TARGET='target'; AARS=f'{TARGET}/aars'; AAR_RES=f'{TARGET}/aar-res'
shutil.rmtree(AAR_RES, ignore_errors=True)
res, pkgs = [], []
for aar in sorted(glob.glob(f'{AARS}/*.aar')):
    folder = aar[:-4]
    zipfile.ZipFile(aar).extractall(folder)
    m = re.search(r'package="([^"]+)"', open(f'{folder}/AndroidManifest.xml').read())
    pkgs.append(m.group(1))
    classes_jar = f'{folder}/classes.jar'
    if os.path.exists(classes_jar):
        zipfile.ZipFile(classes_jar).extractall(f'{TARGET}/classes')
    if os.path.isdir(f'{folder}/res'):
        dst = f'{AAR_RES}/{os.path.basename(folder)}'
        shutil.copytree(f'{folder}/res', dst, ignore=lambda p, n: [x for x in n if re.search(r'-v3\d', x)])
        for f in glob.glob(f'{dst}/values*/*.xml'):
            text = open(f).read()
            mended = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
            mended = mended.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
            mended = re.sub(r'<dimen name="([^"]+)">(\d+)%</dimen>', r'<item name="\1" type="dimen" format="fraction">\2%</item>', mended)
            mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', mended)
            if mended != text: open(f, 'w').write(mended)
        res.append(dst)
ids = sorted(set(i for r in res for f in glob.glob(f'{r}/**/*.xml', recursive=True) for i in re.findall(r'"@id/(\w+)"', open(f).read())))
os.makedirs(f'{AAR_RES}/extra/values', exist_ok=True)
open(f'{AAR_RES}/extra/values/ids.xml','w').write('<resources><attr name="android_lStar" format="float"/>' + ''.join(f'<item type="id" name="{i}"/>' for i in ids) + '</resources>')
os.makedirs(f'{TARGET}/generated-sources/r', exist_ok=True)
cmd = ['aapt','package','-f','-m','--auto-add-overlay','-J',f'{TARGET}/generated-sources/r','-M','src/main/AndroidManifest.xml','-S','src/main/res']
for r in res + [f'{AAR_RES}/extra']: cmd += ['-S', r]
if os.path.isdir('src/main/assets'): cmd += ['-A', 'src/main/assets']
cmd += ['-I','/usr/share/android-framework-res/framework-res.apk','--extra-packages',':'.join(pkgs),'-F',f'{TARGET}/resources.ap_']
subprocess.run(cmd, check=True)
os.makedirs(f'{TARGET}/test-classes/com/android/tools', exist_ok=True)
open(f'{TARGET}/test-classes/com/android/tools/test_config.properties','w').write(
  f'android_resource_apk={os.path.abspath(TARGET)}/resources.ap_\nandroid_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\nandroid_custom_package=altitude.alarm.erol.apps\n')
