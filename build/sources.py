# Copies the sources that are in the build (src/main/java and stubs/, less build/excluded.txt) to target/src,
# the one source root that kotlinc and javac compile.
import os, shutil
TARGET_SRC = 'target/src'
excluded = set()
for line in open('build/excluded.txt'):
    line = line.split('#', 1)[0].strip()
    if line:
        excluded.add(line)
shutil.rmtree(TARGET_SRC, ignore_errors=True)
for root in ('src/main/java', 'stubs'):
    for folder, _, names in os.walk(root):
        for name in names:
            path = os.path.join(folder, name)
            if path in excluded or not name.endswith(('.java', '.kt')):
                continue
            dst = os.path.join(TARGET_SRC, os.path.relpath(path, root))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(path, dst)
