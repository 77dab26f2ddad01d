# Copies the sources that are in the build (src/main/java and stubs/, less build/excluded.txt) to target/src,
# the one source root that kotlinc and javac compile.
import os, shutil
T = 'target/src'
excluded = set()
for line in open('build/excluded.txt'):
    line = line.split('#', 1)[0].strip()
    if line:
        excluded.add(line)
shutil.rmtree(T, ignore_errors=True)
for root in ('src/main/java', 'stubs'):
    for d, _, names in os.walk(root):
        for n in names:
            p = os.path.join(d, n)
            if p in excluded or not n.endswith(('.java', '.kt')):
                continue
            dst = os.path.join(T, os.path.relpath(p, root))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(p, dst)
