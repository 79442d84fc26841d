#!/usr/bin/env python3
"""Resolves the Android libraries the app uses as Gradle would (highest version wins, each POM's
dependencyManagement taken as constraints) and prints one flat <dependency> list, each with its
real type and <exclusions>*:*</exclusions>, for pom.xml. Maven alone can't resolve this graph:
the POMs carry strict ranges that conflict and some omit <type>aar</type>.
Usage: python3 build/deps.py > /tmp/deps.xml   (then paste between the markers in pom.xml)"""
import re, sys, urllib.request, xml.etree.ElementTree as ET
from functools import lru_cache

REPO = 'https://repo.maven.apache.org/maven2'
ROOTS = '''
androidx.appcompat:appcompat:1.7.0
com.google.android.material:material:1.13.0
androidx.recyclerview:recyclerview:1.3.2
androidx.preference:preference:1.2.1
androidx.room:room-runtime:2.7.0
androidx.sqlite:sqlite:2.5.0
androidx.sqlite:sqlite-framework:2.5.0
androidx.datastore:datastore-preferences:1.1.1
androidx.credentials:credentials:1.3.0
androidx.credentials:credentials-play-services-auth:1.3.0
com.google.android.libraries.identity.googleid:googleid:1.1.1
androidx.biometric:biometric:1.1.0
androidx.constraintlayout:constraintlayout:2.1.4
androidx.coordinatorlayout:coordinatorlayout:1.2.0
androidx.viewpager2:viewpager2:1.1.0
androidx.activity:activity-ktx:1.9.3
androidx.core:core-ktx:1.13.1
androidx.fragment:fragment-ktx:1.8.5
androidx.lifecycle:lifecycle-runtime-ktx:2.8.7
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7
androidx.emoji2:emoji2:1.3.0
androidx.dynamicanimation:dynamicanimation:1.0.0
androidx.cardview:cardview:1.0.0
com.google.android.gms:play-services-tasks:18.2.0
com.google.android.gms:play-services-base:18.5.0
com.google.android.gms:play-services-auth:20.7.0
com.google.android.play:app-update:2.1.0
com.google.firebase:firebase-common:21.0.0
com.google.firebase:firebase-components:18.0.0
com.google.firebase:firebase-installations:18.0.0
com.google.android.datatransport:transport-runtime:3.3.0
com.google.protobuf:protobuf-javalite:3.25.5
com.google.crypto.tink:tink-android:1.15.0
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.9.0
org.jetbrains.kotlinx:kotlinx-serialization-json:1.7.3
com.android.billingclient:billing:7.1.1
'''.split()
# Provided by the build itself (the Kotlin version of pom.xml) or by android-all.
SKIP = re.compile(r'^org\.jetbrains\.kotlin:kotlin-stdlib|^org\.jetbrains\.kotlin:kotlin-bom')

def vkey(v):  # 1.3.0-beta01 < 1.3.0 < 1.3.1
    num, _, qual = v.partition('-')
    return ([int(p) if p.isdigit() else 0 for p in num.split('.')] + [0] * 4)[:4], (not qual, qual)

@lru_cache(None)
def fetch(path):
    try:
        with urllib.request.urlopen(f'{REPO}/{path}', timeout=60) as r:
            return r.read()
    except Exception:
        return None

def strip(tag):
    return tag.split('}')[-1]

def child(e, name):
    for c in e:
        if strip(c.tag) == name:
            return c
    return None

def text(e, name, default=None):
    c = child(e, name) if e is not None else None
    return c.text.strip() if c is not None and c.text else default

@lru_cache(None)
def pom(g, a, v):
    data = fetch(f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom")
    if data is None:
        sys.exit(f'no POM for {g}:{a}:{v}')
    root = ET.fromstring(data)
    props, mgmt = {}, {}
    par = child(root, 'parent')
    if par is not None:
        pp = pom(text(par, 'groupId'), text(par, 'artifactId'), text(par, 'version'))
        props.update(pp['props']); mgmt.update(pp['mgmt'])
    props['project.version'] = v
    props['project.groupId'] = g
    pr = child(root, 'properties')
    for c in (pr if pr is not None else []):
        props[strip(c.tag)] = (c.text or '').strip()
    def sub(s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    def deps(e):
        out = []
        for d in (e if e is not None else []):
            if d.tag.endswith('dependency'):
                out.append(dict(g=sub(text(d, 'groupId')), a=sub(text(d, 'artifactId')),
                                v=sub(text(d, 'version', '')), scope=text(d, 'scope', 'compile'),
                                type=text(d, 'type', 'jar'), optional=text(d, 'optional', 'false')))
        return out
    dm = child(root, 'dependencyManagement')
    for d in deps(child(dm, 'dependencies') if dm is not None else None):
        if d['scope'] != 'import' and d['v']:
            mgmt[(d['g'], d['a'])] = d['v'].strip('[]')
    return dict(packaging=text(root, 'packaging', 'jar'), props=props, mgmt=mgmt,
                deps=deps(child(root, 'dependencies')))

def main():
    want = {}
    for r in ROOTS:
        g, a, v = r.split(':')
        want[(g, a)] = v
    changed = True
    while changed:
        changed = False
        for (g, a), v in list(want.items()):
            p = pom(g, a, v)
            for d in p['deps']:
                ga = (d['g'], d['a'])
                if d['scope'] not in ('compile', 'runtime') or d['optional'] == 'true' or SKIP.match(':'.join(ga)):
                    continue
                dv = (d['v'] or p['mgmt'].get(ga, '')).strip('[]').split(',')[0]
                if not dv:
                    continue
                if ga not in want or vkey(dv) > vkey(want[ga]):
                    want[ga] = dv; changed = True
            for ga, cv in p['mgmt'].items():  # constraints lift what is already in the graph
                if ga in want and not SKIP.match(':'.join(ga)) and vkey(cv) > vkey(want[ga]):
                    want[ga] = cv; changed = True
    for (g, a) in list(want):  # a KMP root takes the version of its -jvm / -android artifact
        for suffix in ('-jvm', '-android'):
            if (g, a + suffix) in want and vkey(want[(g, a + suffix)]) > vkey(want[(g, a)]):
                want[(g, a)] = want[(g, a + suffix)]
    for (g, a), v in sorted(want.items()):
        pk = pom(g, a, v)['packaging']
        kind = 'aar' if pk == 'aar' or fetch(f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.aar") else 'jar'
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
              f'<type>{kind}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
              f'</exclusion></exclusions></dependency>')
    print(f'<!-- {len(want)} artifacts -->', file=sys.stderr)

main()
