#!/usr/bin/env python3
"""Writes src/main/assets: the tables (dat/), the placeholder art (com/, round/) and the plain
tones (snd/). Run from the repository root: python3 tools/mkassets.py"""
import io
import math
import os
import struct
import wave
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')


def put(path, data):
    p = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


def u16(v):
    return struct.pack('>H', v & 0xFFFF)


def table(rows, fmt):
    """commonloadint / commonloadbyte: row count, then each row's length and values."""
    out = u16(len(rows))
    for r in rows:
        out += u16(len(r)) + b''.join(struct.pack(fmt, v) for v in r)
    return out


def int_table(rows):
    return table([[v - (1 << 32) if v >= 1 << 31 else v for v in r] for r in rows], '>i')


def byte_table(rows):
    return table(rows, '>B')


# ------------------------------------------------------------------ art
def png(w, h, shapes):
    """shapes: (x, y, w, h, 0xAARRGGBB), drawn in order on a transparent image."""
    px = [[0] * w for _ in range(h)]
    for sx, sy, sw, sh, c in shapes:
        for y in range(sy, min(h, sy + sh)):
            for x in range(sx, min(w, sx + sw)):
                px[y][x] = c
    raw = b''.join(b'\0' + b''.join(struct.pack('>BBBB', (c >> 16) & 255, (c >> 8) & 255,
                                                       c & 255, c >> 24) for c in row)
                   for row in px)

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def hue(n):
    """A distinct opaque colour for image n."""
    h = (n * 0.61803) % 1.0
    r, g, b = [int(255 * (0.35 + 0.55 * max(0, min(1, abs((h * 6 + k) % 6 - 3) - 1))))
               for k in (0, 4, 2)]
    return 0xFF000000 | r << 16 | g << 8 | b


def image_path(n):
    return ('com/%d.png' if 0 <= n <= 7 or 9 <= n <= 17 else 'round/%d.png') % n


# ------------------------------------------------------------------ board (240 coordinates)
# iuv rows: [image, sx, sy, w, h, x, y]
IUV = [[7, 0, 0, 1, 1, 0, 0] for _ in range(40)]
IUV[0] = [1, 0, 0, 6, 6, 0, 0]                                  # ball
for k in range(4):
    IUV[1 + k] = [2, 0, 0, 5, 5, 56 + 7 * k, 165]               # start holds
    IUV[13 + k] = [2, 0, 0, 4, 4, 20 + 6 * k, 176]              # gate holds
IUV[7] = [3, 0, 0, 12, 6, 60, 70]                               # round lamps
IUV[10] = [3, 0, 0, 12, 6, 168, 70]
IUV[8] = [2, 0, 0, 8, 8, 20, 166]                               # through lamp on
IUV[9] = [7, 0, 0, 8, 8, 20, 166]                               # through lamp off
IUV[11] = [2, 0, 0, 20, 6, 80, 70]                              # kakuhen lamp
IUV[12] = [3, 0, 0, 20, 6, 140, 70]                             # jitan lamp
for k in range(10):
    IUV[17 + k] = [3, 0, 0, 6, 4, 70 + 10 * k, 24]              # board lamps
IUV[27] = [5, 0, 0, 12, 12, 114, 38]                            # star hole
IUV[28] = [5, 0, 0, 14, 8, 36, 192]                             # left pocket
IUV[29] = [5, 0, 0, 14, 8, 164, 196]                            # right pocket
IUV[30] = [5, 0, 0, 24, 6, 108, 70]                             # stage edge
IUV[31] = [2, 0, 0, 20, 10, 110, 204]                           # open electric tulip
IUV[32] = [5, 0, 0, 14, 8, 113, 172]                            # start pocket
IUV[33] = [5, 0, 0, 8, 10, 24, 148]                             # through gate
IUV[34] = [5, 0, 0, 16, 8, 112, 206]                            # electric tulip
IUV[35] = [5, 0, 0, 20, 6, 20, 118]                             # ramp: ball in front
IUV[36] = [5, 0, 0, 20, 6, 30, 182]                             # ramp: ball behind
IUV[37] = [6, 0, 0, 16, 16, 0, 0]                               # windmills
IUV[38] = [6, 0, 0, 16, 16, 0, 0]
IUV[39] = [5, 0, 0, 10, 6, 196, 130]                            # side light
# toplayerinf: [iuv row, priority or -1, pocket kind or -1, prize balls, lit]
# kinds: 0 start pocket, 1 through gate, 2 electric tulip, 3 other pocket
TOPLAYER = [[32, -1, 0, 3, 0], [33, -1, 1, 0, 0], [34, -1, 2, 3, 0], [28, -1, 3, 10, 0],
            [29, -1, 3, 10, 0], [27, -1, -1, 0, 0], [30, -1, -1, 0, 0], [35, 1, -1, 0, 0],
            [36, 0, -1, 0, 0], [39, -1, -1, 0, 0]]
# fuusyainfo: [iuv row, frames, x, y, 0, always drawn]
FUUSYA = [[37, 4, 28, 100, 0, 1], [38, 4, 188, 100, 0, 1]]
LAMP_PAT = [[], list(range(17, 27)), list(range(17, 27, 2)), list(range(18, 27, 2)),
            list(range(17, 22)), list(range(22, 27))] + [[17 + k] for k in range(10)]
LAMP_SEQ = [[2, 5, 3, 5], [1, 3, 0, 3], [4, 6, 5, 6], [1, 1, 0, 1, 1, 1, 0, 9],
            sum([[6 + k, 2] for k in range(10)], []),
            sum([[15 - k, 2] for k in range(10)], []) + [1, 6]]


def ball_paths():
    """40 paths from weak to strong, each a list of (x, y) points, one a frame."""
    def line(pts, a, b, speed):
        n = max(1, int(math.hypot(b[0] - a[0], b[1] - a[1]) / speed))
        pts += [(a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n)
                for i in range(1, n + 1)]

    L1, L2 = (34, 70), (30, 100)
    routes = {
        'L_OUT': [L1, (30, 120), (40, 150), (34, 232)],
        'L_POCKET': [L1, (24, 122), (30, 160), (43, 196)],
        'GATE_START': [L2, (28, 150), (60, 166), (100, 168), (120, 176)],
        'GATE_TULIP': [L2, (28, 153), (70, 186), (118, 208), (120, 232)],
        'GATE_OUT': [L2, (28, 150), (40, 200), (60, 232)],
        'STAR': [(120, 30), (120, 44), 'warp', (120, 164), (120, 176)],
        'CENTER_L': ['drop', (48, 78), (46, 120), (60, 200), (80, 232)],
        'CENTER_START': ['drop', (48, 80), (44, 140), (80, 168), (120, 176)],
        'ATTACKER': ['drop', (48, 80), (46, 150), (120, 224)],
        'CENTER_R': ['drop', (192, 78), (196, 120), (180, 190), (160, 232)],
        'R_OUT': [(206, 80), (200, 120), (200, 232)],
        'R_POCKET': [(200, 70), (196, 110), (190, 150), (171, 200)],
        'R_TULIP': [(200, 90), (192, 140), (150, 190), (122, 208), (122, 232)],
        'R_START': [(200, 80), (196, 110), (160, 168), (122, 176)],
        'ATTACKER_R': [(200, 80), (196, 120), (150, 180), (120, 224)],
    }
    order = ['L_OUT', 'L_POCKET', 'GATE_START', 'STAR', 'GATE_TULIP', 'L_OUT', 'GATE_OUT',
             'STAR', 'L_POCKET', 'GATE_START', 'CENTER_L', 'CENTER_START', 'GATE_TULIP',
             'ATTACKER', 'STAR', 'CENTER_L', 'CENTER_START', 'ATTACKER', 'CENTER_R', 'R_OUT',
             'R_TULIP', 'R_START', 'R_POCKET', 'ATTACKER_R', 'R_OUT', 'CENTER_R', 'R_TULIP',
             'R_POCKET', 'R_START', 'ATTACKER_R', 'R_OUT', 'R_TULIP', 'STAR', 'R_OUT']
    paths = []
    for k in range(40):
        pts = [(12, 228)]
        if k < 6:                                   # too weak: falls back down the rail
            line(pts, pts[-1], (12, 213 - 17 * k), 5)
            line(pts, pts[-1], (12, 232), 5)
        else:
            line(pts, pts[-1], (12, 118), 5)
            end = math.radians(170 - (k - 6) * 155.0 / 33)
            a = math.pi
            while a > end:
                a -= 5 / 108.0
                pts.append((120 + 108 * math.cos(a), 118 - 108 * math.sin(a)))
            warp = False
            for w in routes[order[k - 6]]:
                if w == 'warp':
                    warp = True
                    continue
                if w == 'drop':
                    w = (pts[-1][0], 76)
                if warp:
                    pts.append(w)
                    warp = False
                else:
                    line(pts, pts[-1], w, 3)
        paths.append([int(round(v / 2)) for p in pts for v in p])
    return paths


# the images that DojaRound loads: its imageID scenes and its single loads
LOADED = list(range(8, 100)) + list(range(103, 107))

# ------------------------------------------------------------------ anime data (r_128)
OBJECT = [(8, 0, 0, 1, 1)] * 244
OBJSET = [[] for _ in range(257)]
ANIME = [[(0, 0, 0, 0, 0)] for _ in range(140)]
ROOP = [0] * 140
ANEXT = [[] for _ in range(140)]
MOV = [[(0, 0)] * 4, [(-1, 0), (0, 0), (0, 0), (0, 0)], [(0, 0), (1, 0), (0, 0), (0, 0)],
       [(0, 0), (0, 0), (0, 1), (0, 0)], [(0, 0), (0, 0), (0, 0), (0, -1)]]
NONE = 255


def piece(obj, img, sx, sy, w, h):
    OBJECT[obj] = (img, sx, sy, w, h)


def oset(n, entries):
    OBJSET[n] = entries


def single(n, obj, img, w=20, h=14, field=NONE):
    piece(obj, img, 0, 0, w, h)
    oset(n, [(obj, 0, 0, field)])


def anime(n, motions, roop=0, nxt=()):
    """motions: (objset, window x, window y, frames, move row); the window starts at 50,78."""
    ANIME[n] = [(s, x - 20, y - 20, f, m) for s, x, y, f, m in motions]
    ROOP[n] = roop
    ANEXT[n] = list(nxt)


def anime_data():
    # round stages: images of scene 0 and of both scenes 1 and 4
    for k in range(3):
        single(41 + k, 100 + k, 9 + k, 16, 16)
    anime(16, [(41, 60 + 12 * i, 90, 4, 0) for i in range(8)])
    single(10, 103, 27, 18, 10, field=0)
    anime(20, [(10, 170, 100, 120, 1)])
    piece(68, 19, 0, 0, 11, 16)                                  # the jackpot symbol
    oset(11, [(68, 0, 0, NONE)])
    anime(21, [(11, 150, 140, 0, 0)])
    single(12, 104, 13, 16, 12, field=2)
    anime(24, [(12, 100, 84, 60, 3), (12, 120, 84, 60, 3)])
    for i in range(5):                                           # the reels of stage 2
        piece(134 + i, 42, 20 * i, 0, 20, 20)
    oset(13, [(134 + i, 20 * i, 0, NONE) for i in range(5)])
    anime(25, [(13, 70, 110, 0, 0)])
    piece(147, 43, 0, 0, 30, 20)
    oset(14, [(147, 0, 0, NONE)])
    anime(26, [(14, 100, 100, 0, 0)])
    single(15, 105, 14, 16, 16, field=3)
    anime(27, [(15, 120, 150, 60, 4)])
    anime(52, [(10, 160, 130, 60, 1)])
    for k in range(3):                                           # tornado, stage 5
        single(147 + k, 106 + k, 15 + k, 24, 30)
    anime(46, [(147, 110, 100, 0, 0)])
    for k in range(3):                                           # seaweed, stage 6
        single(152 + k, 109 + k, (26, 27, 29)[k], 14, 40)
    anime(48, [(152, 64 + 14 * i, 110, 6, 0) for i in range(8)])
    for k, img in enumerate((44, 39, 44, 39)):                   # stars, stage 7
        piece(240 + k, img, 10 * k, 0, 10, 10)
    for i in range(15):
        oset(155 + i, [(240 if i < 7 else 242, 0, 0, NONE)])
    anime(50, [(155 + i, 56 + 8 * i, 90 + (i % 3) * 20, 2, 0) for i in range(15)])
    # interval: round number (object 73) and the mode's piece in slot 9
    piece(73, 18, 50, 0, 21, 18)
    oset(60, [(73, 0, 0, NONE)])
    anime(30, [(60, 110, 110, 0, 0)])
    single(50, 112, 23, 40, 12)
    single(124, 176, 55, 40, 12)
    single(127, 177, 57, 40, 12)
    anime(31, [(50, 100, 140, 0, 0)])
    # ending: symbol, slot 9 pieces by mode, the kakuhen notice
    piece(74, 20, 0, 0, 30, 17)
    oset(61, [(74, 0, 0, NONE)])
    anime(33, [(61, 104, 90, 0, 0)])
    single(20, 113, 23, 30, 12)
    single(30, 114, 24, 30, 12)
    single(196, 115, 55, 30, 12)
    single(211, 116, 57, 30, 12)
    piece(216, 24, 0, 0, 40, 34)
    piece(219, 24, 40, 0, 30, 23)
    for n in (193, 208):
        oset(n, [(216, 0, 0, NONE), (219, 44, 0, NONE)])
    anime(32, [(20, 90, 130, 30, 0), (30, 90, 130, 30, 0)])
    single(21, 117, 25, 30, 12)
    single(31, 118, 25, 30, 10)
    for n in (197, 194):
        single(n, 119, 56, 30, 12)
    for n in (212, 209):
        single(n, 120, 58, 30, 12)
    anime(9, [(21, 130, 130, 30, 0), (31, 130, 130, 30, 0)])
    single(62, 121, 22, 40, 14)
    anime(6, [(62, 130, 100, 0, 0)])
    single(63, 122, 25, 40, 14)
    anime(13, [(63, 130, 100, 0, 0)])
    single(64, 123, 26, 60, 20)
    anime(34, [(64, 90, 100, 45, 0)], roop=1)
    single(65, 124, 22, 12, 12)
    anime(18, [(65, 176, 84, 0, 0)])
    # chance: 107..111 are the recoloured copies of 61, 62 and 64
    for k in range(5):
        single(66 + k, 125 + k, 107 + k, 30, 30)
    anime(35, [(66 + k, 70, 100, 4, 0) for k in range(5)])
    single(71, 130, 59, 20, 14, field=1)
    anime(36, [(71, 60, 140, 40, 2)], roop=1, nxt=[(0, 35)])
    single(255, 131, 60, 60, 60)                                  # markers: stage 0 / 1
    oset(256, [(132, 70, 0, NONE)])
    piece(132, 61, 0, 0, 60, 60)
    anime(37, [(255, 55, 90, 8, 0), (256, 55, 90, 8, 0)])
    single(72, 133, 54, 30, 40, field=2)
    single(73, 178, 57, 30, 20)
    anime(38, [(72, 80, 100, 60, 3), (73, 130, 100, 60, 0)])
    single(74, 140, 62, 40, 30)
    anime(39, [(74, 100, 110, 0, 0)])
    single(75, 141, 63, 30, 30)
    anime(63, [(75, 60, 90, 0, 0)])
    single(76, 142, 67, 30, 20)
    anime(78, [(76, 150, 130, 0, 0)])
    oset(77, [(143, 0, 0, NONE), (144, 40, 0, NONE)])
    piece(143, 69, 0, 0, 30, 30)
    piece(144, 70, 0, 0, 30, 30)
    anime(40, [(77, 80, 100, 0, 0)])
    single(78, 145, 71, 20, 20)
    anime(45, [(78, 160, 90, 0, 0)])
    single(79, 146, 72, 40, 30, field=2)
    anime(41, [(79, 100, 80, 60, 3)])
    single(80, 148, 73, 40, 30)
    anime(42, [(80, 100, 110, 0, 0)])
    oset(81, [(149, 0, 0, NONE), (150, 40, 0, NONE)])
    piece(149, 74, 0, 0, 30, 30)
    piece(150, 79, 0, 0, 30, 30)
    anime(43, [(81, 70, 100, 0, 0)])
    single(82, 151, 75, 20, 20)
    anime(94, [(82, 160, 130, 0, 0)])
    single(83, 152, 76, 20, 20)
    anime(92, [(83, 60, 130, 0, 0)])
    oset(84, [(153, 0, 0, NONE), (74, 40, 0, NONE)])
    piece(153, 78, 0, 0, 30, 30)
    anime(44, [(84, 70, 100, 0, 0)])
    single(85, 154, 75, 20, 20)
    anime(103, [(85, 160, 130, 0, 0)])
    single(86, 155, 77, 20, 20)
    anime(91, [(86, 160, 130, 0, 0)])
    single(87, 156, 78, 20, 20)
    anime(102, [(87, 160, 130, 0, 0)])
    # lot_round 4: sets 1, 5 and 7, slot 9 by mode (+13/+26, +6/+12, +16/+32)
    for base, obj, imgs, an in ((102, 157, (80, 82, 83), 106), (104, 163, (99, 85, 86), 107),
                                (105, 167, (81, 88, 89), 118)):
        off = {102: (13, 26), 104: (6, 12), 105: (16, 32)}[base]
        single(base, obj, imgs[0], 40, 20)
        single(base + off[0], obj + 1, imgs[1], 40, 20)
        single(base + off[1], obj + 2, imgs[2], 40, 20)
        anime(an, [(base, 100, 120, 0, 0)])
    for n, obj, img, an, x in ((106, 160, 81, 115, 60), (107, 161, 84, 113, 90),
                               (108, 162, 87, 111, 150), (109, 166, 80, 121, 60),
                               (111, 170, 84, 122, 150), (112, 171, 87, 123, 170)):
        single(n, obj, img, 20, 20)
        anime(an, [(n, x, 90, 0, 0)])
    # lot_round 1, 2, 3 and 5: slot 9 by round group
    for k in range(4):
        single(140 + k, 172 + k, (96, 97, 98, 96)[k], 40, 20)
    for a in range(124, 140):
        anime(a, [(140 + (a - 124) % 4, 60 + 8 * (a % 4), 130, 0, 0)])

    E = 0xFFFF
    sets = []
    stage = {0: {0: 16, 1: 20}, 1: {0: 24}, 2: {0: 25}, 3: {0: 26}, 4: {0: 27, 1: 52},
             5: {0: 46}, 6: {0: 48}, 7: {0: 50}, 8: {0: 30, 1: 20, 9: 31}, 9: {0: 33, 9: 32},
             10: {0: 34}, 11: {0: 35, 1: 36}, 12: {0: 35, 12: 37}, 13: {0: 38},
             14: {0: 39}, 15: {0: 40, 1: 45}, 16: {0: 41}, 17: {0: 42}, 18: {0: 43},
             19: {0: 44}}
    for s in range(20):
        slots = [E] * 16
        for k, v in stage[s].items():
            slots[k] = v
        if s <= 7:
            slots[2] = 21
        sets.append(slots)
    end = [900] * 8 + [90, 150, 60, 40, 450, 0, 60, 300, 0, 0, 0, 0]
    nxt = [[(0, 8)]] * 8 + [[(1 + k, k) for k in range(8)] + [(0, 9)], [(0, 10)], [],
                            [(0, 12)], [(0, 13)], [], [(0, 15), (1, 16)], [(0, 17)],
                            [], [], [], []]
    nxt[5] = [(0, 8), (9, 11)]
    nxt[7] = [(0, 8), (1, 9)]
    # A set that setAnimeSet enters directly (0 from gameInit, 14, 18 and 19 on the push) is
    # counted to frame 1 before its cues are read, so its cue sits on frame 1. The rounds' cue 1
    # sits on frame 0, which go2NextAnimeSet reaches: round 14 and the round after the chance.
    snd = [[(1, 0), (0, 1)]] * 8 + [[(0, 2)], [(0, 12), (30, 14)], [(0, 11)], [(0, 15)],
                                   [(0, 10)], [(0, 16)], [(1, 17)], [], [(0, 18)], [(0, 18)],
                                   [(1, 19)], [(1, 19)]]

    d = b'AN01'
    d += u16(len(MOV)) + bytes([4]) + b''.join(struct.pack('>bb', *p) for r in MOV for p in r)
    d += u16(len(OBJECT)) + b''.join(bytes(o) for o in OBJECT)
    d += u16(len(OBJSET)) + b''.join(u16(len(s)) for s in OBJSET)
    d += b''.join(struct.pack('>hhhh', *e) for s in OBJSET for e in s)
    d += u16(len(ROOP)) + bytes(ROOP)
    d += u16(len(ANEXT)) + bytes(len(n) for n in ANEXT)
    d += b''.join(bytes([f]) + u16(t) for n in ANEXT for f, t in n)
    d += u16(len(ANIME)) + b''.join(u16(len(a)) for a in ANIME)
    d += b''.join(struct.pack('>hhhhh', *m) for a in ANIME for m in a)
    d += u16(len(sets)) + bytes(len(s) for s in sets) + b''.join(u16(v) for s in sets for v in s)
    d += u16(len(end)) + b''.join(u16(v) for v in end)
    d += u16(len(nxt)) + bytes(len(n) for n in nxt)
    d += b''.join(bytes([f]) + u16(t) for n in nxt for f, t in n)
    d += bytes([1]) + u16(len(snd)) + bytes(len(s) for s in snd)
    d += b''.join(u16(f) + bytes([no, 0]) for s in snd for f, no in s)
    return d


# ------------------------------------------------------------------ palettes (r_135)
def palettes():
    c61, c62, c64 = hue(61), hue(62), hue(64)
    rows = [[hue(n), hue(n + 50)] for n in range(4)]
    rows += [[c61, 0xFFFF4040], [c62, 0xFF40FF40, c64, 0xFF4040FF], [c62, 0xFFFFFF40],
             [c62, 0xFF40FFFF]]
    return rows


def main():
    put('dat/r_141.dat', int_table(IUV))
    put('dat/r_143.dat', int_table(TOPLAYER))
    put('dat/r_144.dat', int_table(FUUSYA))
    put('dat/r_131.dat', int_table(LAMP_PAT))
    put('dat/r_130.dat', byte_table(LAMP_SEQ))
    put('dat/r_142.dat', byte_table(ball_paths()))
    put('dat/r_128.dat', anime_data())
    put('dat/r_135.dat', int_table(palettes()))

    # image sizes: what every source rectangle takes
    size = {}

    def need(n, w, h):
        ow, oh = size.get(n, (1, 1))
        size[n] = (max(ow, w), max(oh, h))
    for img, sx, sy, w, h, _, _ in IUV:
        need(img, sx + w, sy + h)
    need(6, 64, 16)
    for img, sx, sy, w, h in OBJECT:
        need(img, sx + w, sy + h)
    need(19, 110, 16)                      # object 68 at 11 per symbol
    need(20, 66, 68)                       # object 74 at 17 per symbol, x 36 when promoted
    need(18, 218, 54)                      # object 73: 21x18 cells, 8 a row
    need(42, 100, 60)                      # objects 134..138: three rows
    need(43, 30, 60)                       # object 147: three rows
    need(24, 70, 102)                      # objects 216 and 219 by mode
    for n in LOADED:
        if n not in size:
            need(n, 40, 30)
    for n in (28, 30, 37, 40, 48, 63, 64, 65, 66):
        need(n, 168, 84)                   # backgrounds
    for n in range(90, 96):
        need(n, 140, 84)                   # round pictures
    shine = {31: (140, 126), 38: (109, 123), 41: (140, 159)}
    for n in range(0, 112):
        if n == 0:
            put('com/0.png', png(240, 240, [(0, 0, 240, 240, 0xFF1E5A46),
                                            (50, 78, 140, 84, 0)]))  # the LCD window
        elif n == 4:                       # the handle (480 scale) and its stop picture
            put('com/4.png', png(88, 116, [(0, 0, 88, 73, 0xFFB0B0B0),
                                           (0, 74, 88, 42, 0xFFE02020)]))
        elif n == 6:                       # windmill frames
            put('com/6.png', png(64, 16, [(16 * k, 0, 16, 16, (0xFFFFFFFF, 0xFF8080FF)[k % 2])
                                          for k in range(4)]))
        elif n == 18:                      # round number cells
            put(image_path(n), png(218, 54, [(50 + 21 * (k % 8), 18 * (k // 8), 21, 18,
                                              hue(k + 200)) for k in range(24)]))
        elif n in (28, 30, 37, 40, 48, 63, 64, 65, 66):   # backgrounds: the scroll shows
            put(image_path(n), png(168, 84, [(0, 0, 112, 84, hue(n))]))
        elif n in shine:
            w, h = shine[n]
            put(image_path(n), png(w, h, [(0, 0, w, h // 3, 0x60FFFFFF)]))
        elif 107 <= n <= 111:
            continue                       # recoloured copies made at run time
        elif n in size or n <= 7:
            w, h = size.get(n, (8, 8))
            put(image_path(n), png(w, h, [(0, 0, w, h, hue(n))]))

    for no in range(20):                   # a short plain tone for each sound cue
        buf = io.BytesIO()
        w = wave.open(buf, 'wb')
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        f = 220 + 40 * no
        w.writeframes(bytes(128 + int(60 * math.sin(2 * math.pi * f * i / 8000))
                            for i in range(4000)))
        w.close()
        put('snd/%d.wav' % no, buf.getvalue())


if __name__ == '__main__':
    main()
