#!/usr/bin/env python3
"""Shrinks the pom's leave-out list to the first-commit Java files that still don't compile.
Run after `mvn compile` has run once (needs target/classes, target/generated-sources/r):
    mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
    python3 tools/leave-out.py
javac is run on src/main/java + stubs/ with every listed Java file put back in; the files with
errors (and those failing through them) stay listed, the others leave the list. .kt entries stay
until removed by hand."""
import glob, os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
BASE = 'src/main/java/'
PREFIX = '                    <exclude>'
cp = open('target/cp.txt').read().strip() + ':target/classes:target/rcls'
if not os.path.isdir('target/rcls'):
    with open('target/rfiles', 'w') as f:
        f.write('\n'.join(glob.glob('target/generated-sources/r/**/*.java', recursive=True)))
    subprocess.run(['javac', '-nowarn', '-proc:none', '-d', 'target/rcls', '-cp', cp, '@target/rfiles'], check=True)
pom = open('pom.xml', encoding='utf-8').read()
listed = re.findall(r'<exclude>(.*?)</exclude>', pom.split('<!-- LEAVE-OUT BEGIN -->')[1].split('<!-- LEAVE-OUT END -->')[0])
kotlin = [p for p in listed if p.endswith('.kt')]
files = sorted(glob.glob(BASE + '**/*.java', recursive=True)) + sorted(glob.glob('stubs/**/*.java', recursive=True))
excluded = set(BASE + p for p in kotlin)
while True:
    with open('target/jfiles', 'w') as f:
        f.write('\n'.join(x for x in files if x not in excluded))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-d', 'target/leave-out-classes',
                        '-cp', cp, '@target/jfiles'], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))
    if not bad:
        break
    excluded |= bad
now = sorted(p[len(BASE):] for p in excluded if p.startswith(BASE))
new = [p for p in now if p not in listed]
if new:
    print('these files compiled before and fail now:\n  ' + '\n  '.join(new))
    sys.exit(1)
body = ''.join(f'{PREFIX}{p}</exclude>\n' for p in now)
head, rest = pom.split('<!-- LEAVE-OUT BEGIN -->\n')
open('pom.xml', 'w', encoding='utf-8').write(head + '<!-- LEAVE-OUT BEGIN -->\n' + body + '<!-- LEAVE-OUT END -->' + rest.split('<!-- LEAVE-OUT END -->')[1])
print(f'leave-out list: {len(listed)} -> {len(now)}')
