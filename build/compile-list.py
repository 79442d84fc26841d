#!/usr/bin/env python3
"""Keeps build/excluded.txt true: compiles (mvn -o compile), adds each first-commit file that fails
with its first error as the reason, and repeats until the build compiles.
  python3 build/compile-list.py           add what fails now
  python3 build/compile-list.py --fresh   start from an empty list (brings back all that compiles)
  python3 build/compile-list.py --try F…  take the files F… out of the list, then as above
  python3 build/compile-list.py --gaps [PREFIX…]  compiles every file at once and prints, per file
      (under the PREFIXes), the errors that are not knock-on ones (a name declared in the tree)"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build', 'excluded.txt')
HEAD = '# First-commit files left out of the build: a path a line, then the gap that keeps it out.\n'
GEN_SRC = os.path.join(ROOT, 'target', 'gen', 'src')
KT = re.compile(r'^\[ERROR\] (?:e: )?file://(' + re.escape(GEN_SRC) + r'/\S+?\.kt):\d+:\d+ (.*)$', re.M)
JAVA = re.compile(r'^\[ERROR\] (' + re.escape(GEN_SRC) + r'/\S+?\.java):\[\d+,\d+\] (.*)$', re.M)


def load():
    out = {}
    for line in open(LIST, encoding='utf-8') if os.path.exists(LIST) else []:
        if line.strip() and not line.startswith('#'):
            path, _, reason = line.rstrip('\n').partition('  # ')
            out[path.strip()] = reason
    return out


def save(entries):
    with open(LIST, 'w', encoding='utf-8') as f:
        f.write(HEAD)
        for path in sorted(entries):
            f.write('%s  # %s\n' % (path, entries[path]))


def notice():
    limits = subprocess.run(['bash', '/work/shared/limits.sh'], cwd=ROOT, capture_output=True, text=True).stdout
    print(''.join(l + '\n' for l in limits.splitlines() if 'kept' in l or 'added' in l), end='')
    print('The first commit\'s lines kept must stay at 90% or more: change them only where a job needs it. '
          '`--gaps` shows the real errors when everything compiles together.')


def declared_names():
    names = set()
    for base in ('src/main/java', 'stubs'):
        for d, _, files in os.walk(os.path.join(ROOT, base)):
            for f in files:
                if f.endswith(('.kt', '.java')):
                    text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                    names.add(f.rsplit('.', 1)[0])
                    names.update(re.findall(r'\b(?:class|object|interface|fun|val|var|typealias)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)', text))
    return names


def gaps(prefixes):
    saved = open(LIST, encoding='utf-8').read() if os.path.exists(LIST) else HEAD
    try:
        open(LIST, 'w', encoding='utf-8').write(HEAD)
        r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=ROOT, capture_output=True, text=True)
    finally:
        open(LIST, 'w', encoding='utf-8').write(saved)
    known = declared_names()
    out = {}
    for m in re.finditer(r'^\[ERROR\] (?:e: )?(?:file://)?' + re.escape(GEN_SRC) + r'/(\S+?\.(?:kt|java))[:\[](\d+)[:,]\d+\]? (.*)$', r.stdout, re.M):
        path, line, msg = m.groups()
        ref = re.match(r"Unresolved reference '(\w+)'|cannot find symbol|package [\w.]+ does not exist", msg)
        name = ref.group(1) if ref and ref.group(1) else None
        if name and name in known or (ref and not name):
            continue
        real = os.path.relpath(os.path.realpath(os.path.join(GEN_SRC, path)), ROOT)
        if not prefixes or any(real.startswith(p) or ('/' + p) in real for p in prefixes):
            out.setdefault(real, []).append('%s: %s' % (line, msg[:200]))
    for path in sorted(out):
        print(path)
        for e in sorted(set(out[path]), key=lambda e: int(e.split(':')[0])):
            print('   ' + e)
    print('%d files with real gaps' % len(out))


def main():
    if '--gaps' in sys.argv:
        return gaps(sys.argv[sys.argv.index('--gaps') + 1:])
    entries = load()
    if '--fresh' in sys.argv:
        entries = {}
    if '--try' in sys.argv:
        for p in sys.argv[sys.argv.index('--try') + 1:]:
            entries.pop(os.path.relpath(os.path.abspath(p), ROOT), None)
    save(entries)
    for _ in range(60):
        r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=ROOT, capture_output=True, text=True)
        if r.returncode == 0:
            print('compiles; %d files left out' % len(entries))
            notice()
            return
        failing = {}
        for m in list(KT.finditer(r.stdout)) + list(JAVA.finditer(r.stdout)):
            real = os.path.relpath(os.path.realpath(m.group(1)), ROOT)
            failing.setdefault(real, m.group(2)[:160])
        own = {p: why for p, why in failing.items() if p.startswith('src/main/java/')}
        if not own:
            sys.stdout.write(r.stdout[-4000:])
            sys.exit('the build fails outside the first-commit files: mend that first')
        entries.update(own)
        save(entries)
        print('left out %d more (%d in all)' % (len(own), len(entries)), flush=True)
    sys.exit('no fixpoint')


if __name__ == '__main__':
    main()
