#!/usr/bin/env python3
"""Writes the placeholder world into src/main/resources: maps and their tileset, scene scripts,
cut-scene scripts, .sprite definitions with one-colour sheets, and the NPC talk tables.
Run by hand from the repository root:  python3 tools/make_world.py
Layouts are those the game's readers expect (Game.loadMap, loadSceneScript, loadCartoonData,
GraphicsUtil.readStringResource, SpriteAnim). Scenes: 0 hub (NPC, medicine seller, chest, doors,
the chapter-4 marker, the side events' NPCs and the ferry), 1 the room of the prologue's end, 2 hand-game mechanism and a roaming monster, 3 raft run, 11 iceberg, 19 refusing
gate, 69 the 神兽 keeper and the way back, 70 big map -> 12, and 4-6 as stops of the cut-scene chain."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(path, data):
    p = OUT + path
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)


def png(w, h, row):
    """An RGB PNG of h identical rows (row = w*3 bytes)."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + row) * h)) + chunk(b'IEND', b''))


def colour(name):
    c = zlib.crc32(name.encode())
    return bytes([64 + (c >> s & 0xff) * 160 // 255 for s in (0, 8, 16)])


# ---- sprites (layout at the top of SpriteAnim.java); frames side by side on a one-colour sheet ----
def box(w, h):
    return (-(w // 2), -(h // 2), w, h)


def sprite(path, frames, actions):
    """frames: (w, h, ox, oy, boxes); actions: lists of (frame, delay)."""
    out, sx = [struct.pack('>h', len(frames))], 0
    for w, h, ox, oy, boxes in frames:
        out.append(struct.pack('>7h', sx, 0, w, h, ox, oy, len(boxes)))
        out += [struct.pack('>4h', *b) for b in boxes]
        sx += w
    out.append(struct.pack('>h', len(actions)))
    for a in actions:
        out.append(struct.pack('>h', len(a)) + b''.join(struct.pack('>2h', f, d) for f, d in a))
    put(path + '.sprite', b''.join(out))
    put(path + '.png', png(sx, max(f[1] for f in frames), colour(path) * sx))


def body(w, h, bw, bh, d=0):
    """A w*h frame standing on the bottom of its centred bw*bh box (box 0)."""
    return (w, h, -(w // 2), bh // 2 - h + d, [box(bw, bh)])


def char(path, w=24, h=32, bw=16, bh=16, n=16):
    """Map figure: actions 0-15 = walk/idle/battle/run x up/down/left/right, a 2-frame bob."""
    sprite(path, [body(w, h, bw, bh), body(w, h, bw, bh, 1)], [[(0, 5), (1, 5)]] * n)


def rect(w, h):
    return (w, h, -(w // 2), -(h // 2), [box(w, h)])


def sq(s, bs=None):
    return (s, s, -(s // 2), -(s // 2), [box(bs or s, bs or s)])


def effect(path, n, s=32):
    """One-shot burst: a square growing in four steps, the same in each of n actions."""
    sprite(path, [sq(s * k // 4, s) for k in (1, 2, 3, 4)], [[(i, 2) for i in range(4)]] * n)


for name in ('lingf', 'wushi', 'yaosh', 'weibi', 'tishi'):
    char('/npc/' + name)                                # hero, 巫师 5, 药商 51, 卫兵 6, 提示 7
for name in ('npc43', 'npc44', 'npc45', 'npc47', 'npc49', 'npc50', 'npc52', 'npc53', 'npc54'):
    char('/npc/' + name)                                # side events: NPC types 43-54
char('/npc/langr', 28, 24)                              # roaming monster (type 63)
char('/npc/juman', 48, 40, 32, 24)                      # boss 巨蟒 (enemy 23; battle actions 0-2)
char('/npc/jigua', 32, 32, 32, 16)                      # mechanism (type 66)
char('/npc/bingk', 32, 32, 32, 24)                      # iceberg (type 68)
char('/npc/chufa', 32, 6, 20, 20)                       # story trigger line (type 88)
char('/npc/biaoj', 12, 12)                              # arrow target (type 56)
sprite('/npc/xuanw', [sq(10, 24), sq(16, 24), sq(20, 24), sq(28, 24), sq(24)],   # hazard 67:
       [[(0, 4)], [(1, 10), (2, 10)], [(3, 6), (4, 6)]] + [[(0, 4)]] * 13)       # 0 calm 1 rise 2 hit
sprite('/scene/xiang', [body(16, 14, 16, 16), body(16, 6, 16, 16)], [[(0, 4)], [(1, 4)]])  # chest
sprite('/scene/men01', [rect(32, 16)], [[(0, 4)]] * 2)                           # door
sprite('/scene/shumu', [body(24, 32, 16, 16)], [[(0, 4)]])                       # blocking scenery
sprite('/battle/act/x/lang', [(40, 32, -20, -32 + d, [(-16, -24, 32, 24)]) for d in (0, 1, 2)],  # enemy 1, feet
       [[(0, 5), (1, 5)], [(1, 3), (0, 3)], [(2, 4), (0, 4)]])              # at the anchor: stand, attack, hit
sprite('/spr/zhufa', [body(28, 28, 16, 16), body(28, 28, 16, 16, 1), sq(20), sq(12), sq(4)],
       [[(0, 5), (1, 5)]] * 8 + [[(2, 5), (3, 5), (4, 5)]])                      # raft; 8 capsize
for path, n in (('/spr/texiao', 25), ('/game_ui/jq', 25), ('/spr/flash', 4), ('/battle/shan', 4),
                ('/spr/chong', 2), ('/spr/baozh', 1), ('/spr/baoji', 1), ('/spr/wuya', 1),
                ('/spr/bao', 1), ('/spr/guangzhu', 1), ('/spr/shua', 1), ('/spr/siwang', 1),
                ('/spr/yanjing', 1), ('/spr/xy', 1), ('/spr/bao2', 3), ('/spr/shuizhu', 4),
                ('/spr/feng', 2), ('/spr/shan', 4)):
    effect(path, n)
effect('/spr/xue', 1, 48)
# off-screen arrow: 2/5/8/11 point straight left/up/right/down, the others diagonally
V, H, D = (8, 16, -4, -8, [box(8, 16)]), (16, 8, -8, -4, [box(16, 8)]), sq(12)
sprite('/sjt', [V, H, D], [[(f, 4)] for f in (2, 2, 1, 2, 2, 0, 2, 2, 1, 2, 2, 0)])
# hand game: hand 0 paper = wide, 1 rock = square, 2 scissors = tall; buttons copy their hand's shape
P, R, S = (28, 14), (20, 20), (10, 30)      # (Game culls a hand-game view wider than 29 px at x 195)
sprite('/sjb/cq0', [rect(w, h) for w, h in (P, R, S)] + [rect(w * 3 // 2, h * 3 // 2) for w, h in (P, R, S)]
       + [sq(16), sq(8), sq(4)],
       [[(0, 4)], [(1, 4)], [(2, 4)], [(3, 4)], [(4, 4)], [(5, 4)], [(6, 2), (7, 2), (8, 2)],
        [(0, 3), (3, 3)], [(1, 3), (4, 3)], [(2, 3), (5, 3)]])                    # 3-5 front, 6 cleared, 7-9 wrong
for name, (w, h) in (('cq10', R), ('cq11', S), ('cq12', P)):                      # buttons *, 0, #
    sprite('/sjb/' + name, [rect(w, h), rect(w // 2, h // 2)],
           [[(0, 4)], [(1, 3), (0, 3)]])
# big map: one hot-spot sprite per location k (box k; the other boxes lie far away); action k-1 lights it
LOC = {2: (48, 48), 3: (216, 48), 4: (384, 48), 5: (48, 216), 6: (384, 216), 7: (48, 384),
       8: (216, 384), 9: (384, 384), 10: (216, 136)}
for k, (x, y) in LOC.items():
    boxes = [(x, y, 48, 48) if j == k else (-9999, -9999, 0, 0) for j in range(11)]
    sprite('/scene/ditu%d' % k if k < 10 else '/scene/dit10', [(16, 16, x + 16, y + 16, boxes), (48, 48, x, y, boxes)],
           [[(1 if a == k - 1 else 0, 4)] for a in range(10)])


# ---- maps: layer 0 = tiles of /map/t0.png (0 floor, 1 wall, 2 water), then attributes ----
TILE = {'.': (0, 2), '#': (1, 0), '~': (2, 1)}        # attribute 0 blocks, 1 = raft water


def tmap(name, cols, rows, fills):
    g = [['#' if c in (0, cols - 1) or r in (0, rows - 1) else '.' for c in range(cols)] for r in range(rows)]
    for ch, c0, r0, c1, r1 in fills:
        for r in range(r0, r1 + 1):
            g[r][c0:c1 + 1] = ch * (c1 - c0 + 1)
    cells = [TILE[ch] for row in g for ch in row]
    put('/map/%s.map' % name, b'$t0#$attr#^' + bytes([cols, rows, 16, 16])
        + bytes(t for t, a in cells) + bytes(a for t, a in cells) + bytes(cols * rows))


put('/map/t0.png', png(48, 16, b''.join(bytes(c) * 16 for c in ((96, 176, 96), (150, 150, 150), (60, 110, 200)))))
tmap('m0', 40, 30, [('#', 32, 14, 34, 16)])                                   # hub
tmap('m1', 15, 20, [])                # rooms: one screen, so the camera stays at 0,0 (hand game)
tmap('m3', 20, 60, [('#', 1, 5, 2, 54), ('~', 3, 5, 16, 54), ('#', 17, 5, 18, 54)])  # raft run
tmap('m70', 30, 30, [('.', 0, 0, 29, 29)])                                    # big map


# ---- scene scripts: header = map name, then '<' + 5-char name + 12 signed bytes ----
def split(v):
    return [v >> 7, v & 127]


def T(t):
    return t * 16 + 8


def npc(name, tx, ty, typ, v5=5, v7=0):
    return (name, 4, T(tx), T(ty), v5, typ, v7)


def door(tx, ty, scene, dx, dy, facing=0):
    return ('men01', 3, T(tx), T(ty), 0, facing, scene) + tuple(split(dx) + split(dy))


def scene(file, mapname, recs):
    out = mapname.encode()
    for name, kind, x, y, *v in recs:
        v = (list(v) + [0] * 7)[:7]
        out += b'<' + name.encode() + bytes(b & 255 for b in [kind] + split(x) + split(y) + v)
    put('/map/%s.scene' % file, out)


marks = [npc('chufa', 25, 4, 88, 0, 4), npc('biaoj', 25, 4, 56, 0, 4)]
scene('map0', 'm0', [('shumu', 0, T(18), T(10)), npc('wushi', 10, 14, 5), npc('yaosh', 10, 18, 51),
                     ('xiang', 2, T(14), T(18), 0, 1),
                     door(6, 27, 2, 7, 16), door(12, 27, 3, 10, 56), door(18, 27, 11, 7, 16),
                     door(24, 27, 19, 7, 16), door(30, 27, 70, 15, 15, 1), door(36, 27, 69, 7, 16)]
      + [npc('npc%d' % t, x, 22, t) for t, x in ((54, 4), (52, 8), (50, 12), (45, 16), (43, 20), (44, 28), (53, 34))] + marks)
scene('map1', 'm1', [door(6, 18, 0, 25, 8)])         # sceneOrder[3]: cartoon 3 and the tutorials
scene('map2', 'm1', [door(7, 18, 0, 6, 25), npc('jigua', 7, 4, 66, 0), npc('langr', 3, 10, 63, 3, 1)])
scene('map3', 'm3', [door(10, 58, 0, 12, 25), door(10, 1, 0, 12, 25), npc('tishi', 6, 56, 7)]
      + [npc('xuanw', x, y, 67, 0) for x, y in ((6, 46), (12, 38), (8, 30), (11, 22), (7, 14))])
scene('map11', 'm1', [door(7, 18, 0, 18, 25), npc('bingk', 7, 5, 68, 0),
                      ('xiang', 2, T(3), T(10), 0, 6), ('xiang', 2, T(11), T(10), 0, 7)])
scene('map19_nc', 'm1', [door(7, 18, 0, 24, 25), door(7, 1, 20, 10, 10), npc('weibi', 10, 4, 6)])
scene('map69', 'm1', [door(7, 18, 0, 36, 25), npc('npc47', 7, 5, 47), npc('npc49', 11, 5, 49)])   # also the say-50 tickets' tile 9,10
scene('map12', 'm0', [door(14, 21, 0, 30, 25)])       # reached from the big map at tile 17,18
for s in (4, 5, 6):                                   # stops of the chapter 5-9 cut-scene chain
    scene('map%d' % s, 'm1', [('shumu', 0, T(3), T(3))])   # (the map name is read up to a first record)
scene('map70', 'm70', [('ditu%d' % k if k < 10 else 'dit10', 1, 0, 0) for k in LOC])

# ---- cut-scene scripts: "<rows>" then "~cmd,a,b,c|" per row, every byte stored +10 ----
# 12 screen effect a, 9 camera to actor type a, 24 actor a says variant b, 21 actor a walks direction b
# for c px, 25 wait for walkers, 8 hide (b=1) / show actor a, 3 hold a ticks, 6 ts.say popup a, 13 choice a,
# 15 story text a, 22/23 picture on/off, 10 end: 1 next chapter + reload, 2 boss battle, 3 next chapter's
# cut-scene in its sceneOrder scene. 1 runs at a new game and chains on to 2 and 3, whose end starts the
# artifact tutorial while the hero still holds the new game's gold (ts.say 20 has set him to level 1);
# 4 runs from the hub's marker, 5-9 chain on. The side events 100-106 start from talking to an NPC; 13 asks
# quiz a (the answers move the cursor by the rules of Game's state 17) and every branch ends in 10 mode 10,
# which gives the reward when the count of right answers is full.
CARTOONS = {
    1: [(12, 10), (9, 5), (24, 5, 1), (21, 5, 3, 32), (25,), (8, 5, 1), (3, 10), (8, 5, 0), (21, 5, 2, 32), (25,),
        (9, 1), (6, 10), (6, 20), (32, 5, 0), (18, 0), (34, 0), (17,), (3, 10), (10, 3)],   # 18/34: dimmed help, task
    2: [(12, 10), (13, 15), (15, 1, 1), (6, 1), (10, 3)],     # a full cut-scene starts black until an effect
    3: [(12, 3), (6, 2), (10, 1)],
    4: [(12, 5), (12, 17), (12, 18), (12, 6, 408, 72), (12, 31, 408, 72), (10, 3)],
    5: [(10, 3)], 6: [(22,), (23,), (10, 3)], 7: [(10, 3)], 8: [(10, 3)],
    9: [(22,), (23,), (6, 3), (10, 2)],
    10: [(12, 99), (15, 60, 1)],
    100: [(24, 47, 0), (10, 10)],
    102: [(24, 54, 0), (24, 54, 2), (13, 10), (24, 54, 3), (13, 11), (24, 54, 4), (13, 12), (24, 54, 1), (10, 10),
          (10, 10)],                                  # 12: a wrong answer on the way +1, all three right +3
    103: [(24, 52, 0), (24, 52, 2), (13, 13), (13, 14), (24, 52, 1), (10, 10), (24, 52, 3), (10, 10)],  # 13 wrong +4
    104: [(24, 45, 0), (13, 15), (10, 10)],
    105: [(24, 45, 1), (10, 10)],
    106: [(24, 53, 1), (24, 53, 2), (10, 10)],
}
for cid, rows in CARTOONS.items():
    text = '<%d>' % len(rows) + ''.join('~%d,%d,%d,%d|' % (tuple(r) + (0, 0, 0))[:4] for r in rows)
    put('/cartoon/cartoon%d.cartoon' % cid, bytes((b + 10) & 255 for b in text.encode()))


# ---- talk tables /say/<speaker>.say: int count, then writeUTF strings ----
def say(sid, *texts):
    out = struct.pack('>i', len(texts))
    for t in texts:
        b = t.encode('utf-8')
        out += struct.pack('>H', len(b)) + b
    put('/say/%s.say' % sid, out)


say(5, '年轻人，我是巫师。按5键或左软键翻页。\n东边闪光的标记处有事发生，南边的门通往各处。', '你终于醒了。随我来，先熟悉一下昆仑。')
say(6, '前方是禁地，目前无法进入。', '回去吧。')
say(7, '乘@竹@筏向北，避开漩涡。\n到达北岸即可获得成就。', '翻船了就从岸边重新开始。')
# side events: the variants startDialogue reads (54: 5 done; 52: 4 done; 53: 0 before, 3 done; 45: 2 waiting,
# 3 done; 43/44: 1 the clue, 0 otherwise; 50: 0 below both ticket halves, 1 with both) and those the cut-scenes 100-106 read
say(43, '村里最近不太平，出门要小心。', '陶先生的孙子？我看见他往河边去了。')
say(44, '今天天气不错。', '河边有个孩子在玩水，快去告诉陶先生吧。')
say(45, '我的孙子走丢了，你能帮我找找吗？', '原来他在河边！多谢你，这块通灵宝玉送给你。', '去问问村里的人，看有没有见过我孙子。',
    '多谢你帮我找回孙子。')
say(47, '此处有神兽镇守，凡人勿近。')
say(50, '船票（上）和船票（下）都要有，才能渡海。', '船票齐了，我们出发吧。')
say(52, '答对我两道题，就送你小法力凝露。', '答错了，再想想吧。', '第一题。', '第一题就答错了，再想想吧。', '小法力凝露已经给你了。')
say(53, '我在等一位有缘人。', '你就是有缘人，我传你化生两仪之法。', '好好修炼吧。', '化生两仪已经传给你了。')
say(54, '答对我三道题，船票（上）就送给你。', '答错了，想好了再来找我。', '第一题。', '第二题。', '最后一题。', '船票已经给你了。')
