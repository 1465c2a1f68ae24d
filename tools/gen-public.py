#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) from the committed R.java,
so that every resource that exists under src/main/res keeps the id R.java gives it.
Run from the project root after adding or removing a resource."""
import glob, os, re

RES = "src/main/res"
R = open("src/main/java/com/dalrotia/jiaxt/R.java", encoding="utf-8").read()
ids = {}
for m in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", R, re.S):
    if m.group(1) != "styleable":
        ids[m.group(1)] = dict(re.findall(r"int (\w+)=(0x[0-9a-f]+);", m.group(2)))

def key(name):
    return name.replace(".", "_")

used = set(re.findall(r"R\.id\.(\w+)", "".join(
    open(p, encoding="utf-8").read() for p in glob.glob("src/main/java/**/*.java", recursive=True))))
for p in glob.glob(RES + "/layout*/*.xml") + glob.glob(RES + "/menu/*.xml"):
    used |= set(re.findall(r"@\+id/(\w+)", open(p, encoding="utf-8").read()))
with open(RES + "/values/ids.xml", "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(used & set(ids["id"])):
        f.write('    <item type="id" name="%s"/>\n' % n)
    f.write("</resources>\n")

have = {}
for d in os.listdir(RES):
    t = d.split("-")[0]
    for p in glob.glob(os.path.join(RES, d, "*")):
        base = os.path.basename(p)
        if t != "values":
            have.setdefault(t, {})[key(base.split(".")[0])] = base.split(".")[0]
        elif base != "public.xml":
            x = open(p, encoding="utf-8").read()
            for tag, n in re.findall(r"<(string|color|dimen|style|attr|drawable|string-array|integer-array|array)\s+name=\"([\w.]+)\"", x):
                t2 = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                have.setdefault(t2, {})[key(n)] = n
            for t2, n in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([\w.]+)\"", x):
                have.setdefault(t2, {})[key(n)] = n
lines, missing = [], []
for t in sorted(have):
    for n in sorted(have[t]):
        if n in ids.get(t, {}):
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (t, have[t][n], ids[t][n]))
        else:
            missing.append(t + "/" + n)
with open(RES + "/values/public.xml", "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(lines) + "\n</resources>\n")
if missing:
    print("not in R.java (get no fixed id):", " ".join(missing))
print(len(lines), "public ids")
