#!/usr/bin/env python3
"""Writes <out>/values/public.xml, pinning each resource that src/main/res holds to its number in
R.java, so that the aapt-made resource table matches the R class the code was compiled with.
Usage: public_ids.py R.java res-dir out-dir"""
import os, re, sys

r_java, res, out = sys.argv[1:4]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

held, new_ids = set(), set()
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        if kind == "values":
            for k, n in re.findall(r"<(color|string|dimen|style|string-array|array|integer-array|attr|item type=\"id\")\s[^>]*?name=\"([^\"]+)\"", text):
                k = {"string-array": "array", "integer-array": "array", 'item type="id"': "id"}.get(k, k)
                held.add((k, n.replace(".", "_")))
        else:
            held.add((kind, name.split(".")[0]))
        new_ids.update(re.findall(r"@\+id/(\w+)", text))
held.update(("id", n) for n in new_ids)

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (kind, name) in sorted(held):
    if (kind, name) in ids:
        if kind == "id":
            lines.append('  <item type="id" name="%s"/>' % name)
        lines.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[(kind, name)]))
lines.append("</resources>")
os.makedirs(os.path.join(out, "values"), exist_ok=True)
open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
