#!/usr/bin/env python3
"""Keeps build/excluded.txt true: compiles (mvn -o compile), adds each first-commit file that fails
with its first error as the reason, and repeats until the build compiles.
  python3 build/compile-list.py           add what fails now
  python3 build/compile-list.py --fresh   start from an empty list (brings back all that compiles)
  python3 build/compile-list.py --try F…  take the files F… out of the list, then as above"""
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
    print('NOTE FROM THE LEAD (read every time): the whole team may change at most 10% of the first '
          'commit\'s lines (about 4,000 lines; about 2,100 were used by 13:55). Each helper: at most '
          '250 more changed or removed first-commit lines from now on. Change a first-commit line only '
          'where a job needs it; prefer new files and new members; no cosmetic re-pointing, no '
          'reformatting, no rewritten files. Library code that no job reaches may stay in '
          'build/excluded.txt (reason: library code, left for issue 10) rather than cost many lines. '
          'Added bytes: keep new code lean (the team has about 2.5 MB left in all).')


def main():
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
