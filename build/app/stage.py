"""Stages the sources and the library resources for the app build (called by prepare.sh).

src/main/java is copied to target/staged-src less each path named in build/excluded.txt (a line is
'path<TAB>reason', the path relative to src/main/java; '#' starts a comment line). Each AAR's res/
unpacked by build/aars is copied to target/aar-res with three text fixes that aapt1 needs."""
import os, re, shutil, sys

root, t = sys.argv[1], sys.argv[2]
src = os.path.join(root, "src/main/java")
excluded = set()
with open(os.path.join(root, "build/excluded.txt"), encoding="utf-8") as f:
    for line in f:
        if line.strip() and not line.startswith("#"):
            excluded.add(line.split("\t")[0].strip())

staged = os.path.join(t, "staged-src")
shutil.rmtree(staged, ignore_errors=True)
for d, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(d, name), src)
        if rel not in excluded:
            os.makedirs(os.path.join(staged, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, name), os.path.join(staged, rel))

def fix(text):
    # aapt1 does not know <id name=".."/>
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    # nor a format on an attr of the android: namespace inside a styleable
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
    # and refuses an attr named twice in one styleable
    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)

aars = os.path.join(root, "build/aars/target/res")
out = os.path.join(t, "aar-res")
shutil.rmtree(out, ignore_errors=True)
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if name.endswith(".package"):
        continue
    shutil.copytree(os.path.join(aars, name), os.path.join(out, name))
    shutil.copy(os.path.join(aars, name + ".package"), os.path.join(out, name + ".package"))
    for d, _, files in os.walk(os.path.join(out, name)):
        for f in files:
            if d.split(os.sep)[-1].startswith("values") and f.endswith(".xml"):
                p = os.path.join(d, f)
                with open(p, encoding="utf-8") as fh:
                    s = fh.read()
                with open(p, "w", encoding="utf-8") as fh:
                    fh.write(fix(s))
