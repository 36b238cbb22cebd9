#!/usr/bin/env python3
"""Writes the menu script src/main/resources/m.smi, which SceneManager.load reads.

Run: python3 src/main/assets/make_menu.py  (standard library only)

Format (DataInputStream, big-endian): 4 bytes (skipped); byte n, then n bytes: how many shorts each
command type reads; byte track count; per track: signed bytes leftButton, rightButton (the soft-key
buttons, drawn as GameScreen.drawButtons id - 3; -1 none), byte item count, then the items. The
first item of a track is its own data, the others its list. Item: byte index (the text/label shown
when active), byte flags (1 active, 2 checked, 4 locked), a group byte if checked (the menu flag
that shows it), then 8 lists of commands, one per key slot: byte count, per command its type byte
and parameter shorts. Texts 200-232 are in texts/menu.txt; labels 10-21 are set by the code.
"""
import os, struct

# Key slots in file order (GameController.handleCommand); enter runs on entering the track
# (processEvents) or on selecting the item (processSecondaryEvents).
SLOTS = ('lsoft', 'rsoft', 'left', 'right', 'up', 'down', 'fire', 'enter')
# Shorts each command type of GameController.dispatchCommand reads (types not listed read none).
PARAMS = {0: 1, 1: 3, 4: 1, 8: 1, 9: 1, 10: 6, 17: 2, 20: 1, 24: 1, 28: 32, 29: 1, 30: 3,
          31: 1, 44: 1, 46: 1, 48: 1, 56: 1}

GO = lambda t: (0, t)             # show track t
SELECT = lambda i: (4, i)         # select item i
NEXT, PREV = (5,), (6,)
PAGES = lambda t: (8, t)          # list the text pages; picking one goes on to t (-1: loading)
PAGE = lambda p: (9, p)           # load text page p
MENU = (10, 4, 0, 0, 0, 0, 0)     # back to the menu: track 4, or 12 while the pet is idle
VOL_UP, VOL_DOWN, VIBRA = (14,), (15,), (16,)
TEXT = lambda i: (17, i, 0)       # scrolling text screen of text i
LABEL = lambda i: (17, i, 1)      # ... of label i
SCROLL_UP, SCROLL_DOWN, SAVE, EXIT, MINIGAME = (18,), (19,), (22,), (25,), (26,)
START = (24, 1)                   # title: sound on, then the name entry or the pet
NAME = lambda new: (31, new)      # keep the typed name (1: and start a new game)
FEED, BATHE, USE, HUG, GROOM, SLEEP = (34,), (35,), (36,), (37,), (38,), (45,)
TRAIN, HEAL, WALK, TREAT, POKE, THINGS = (51,), (52,), (53,), (57,), (58,), (47,)
MUSIC, HINTS, PLAIN = (39,), (41,), (42,)  # PLAIN: the normal font and an empty text view
HINT_THEN_GAME, CLOSE = (54,), (55,)       # CLOSE: back to the pet
RANK_ON, RANK_ASK, UPLOAD, CANCEL = (44, 1), (50,), (43,), (59,)
SHOP_ITEM = lambda m: (46, m)
SMS_SEND, SMS_DONE = (49,), (48, 1)

# Placement.configure: left, right, top, bottom margins (each with a 0: pixels flag), then paddings
# and styles, all 0. The text screens' area: x 10, 20 px right margin, y 20, 60 px bottom margin.
AREA = (28, 10, 0, 20, 0, 20, 0, 60, 0) + (0,) * 24
AFTER_HINT = (10, 8, 0, 0, 0, 0, 0)  # on to track 8 (command 10 on track 32 ends the hint)
# Soft-key buttons (drawButtons ids 83 OK, 5 back, 70 list; -4 + 3 = -1 none); OK alone is the middle one (state 1).
NONE, BACK, OK, OK_BACK = (-1, -1), (-1, 2), (0, -4), (0, 2)
LEFT_OK_BACK, LIST_BACK = (80, 2), (67, 2)
NAV = dict(enter=[SELECT(0)], up=[PREV], down=[NEXT], left=[PREV], right=[NEXT])


def item(label, fire=(), group=None, left=(), right=(), active=1):
    return label, active, group, dict(fire=list(fire), left=list(left), right=list(right))


def message(text, fire):          # a text screen closed by fire
    return dict(buttons=OK, enter=[text], fire=[fire])


def menu(info, options, name, third):   # track 4 (pet awake) or 12 (asleep or dead)
    return dict(NAV, buttons=BACK, rsoft=[CLOSE], items=[
        item(213, [GO(info)]), item(214, [GO(options)]), item(215, [TEXT(18), GO(name)]), third,
        item(216, [HINT_THEN_GAME]),    # item 4: the minigame returns to it
        item(48, [RANK_ON, RANK_ASK]), item(217, [GO(5)]), item(218, [GO(7)]), item(7, [EXIT])])


OPTIONS = dict(enter=[SELECT(0)], up=[PREV], down=[NEXT], buttons=BACK, rsoft=[SAVE, MENU], items=[
    item(11, left=[VOL_DOWN], right=[VOL_UP]), item(12, [VIBRA]), item(16, [MUSIC]),
    item(20, [HINTS]), item(231, [PAGE(0)], group=2), item(232, [PAGE(1)], group=2)])
ANY_KEY = dict(buttons=NONE, **{k: [START] for k in ('lsoft', 'rsoft', 'left', 'right', 'up', 'down', 'fire')})
TEXT_SCREEN = lambda text: dict(buttons=BACK, enter=[text], up=[SCROLL_UP], down=[SCROLL_DOWN], rsoft=[PLAIN, MENU])
INFO = dict(buttons=LIST_BACK, lsoft=[GO(19)], rsoft=[CLOSE])
RENAME = dict(buttons=NONE, lsoft=[NAME(0), CLOSE])

TRACKS = {
    # load step 0: overlay 0 for the text screens, overlay 1 for T9TextInput (getOverlayAt(1)); all use 0
    0: dict(buttons=NONE, enter=[AREA, AREA, (29, 0), (30, 0, 0, 0)]),
    1: dict(buttons=OK, enter=[PAGES(-1), TEXT(200)], left=[SELECT(0), TEXT(200)], right=[SELECT(1), TEXT(201)]),
    2: ANY_KEY,                                          # title (state 3)
    3: dict(buttons=NONE, lsoft=[NAME(1)]),              # first name (state 4)
    4: menu(17, 11, 15, item(49, [GO(33)], group=6)),
    5: TEXT_SCREEN(TEXT(202)),                           # help
    6: dict(NAV, buttons=BACK, rsoft=[CLOSE], items=[    # care, item i for the need RabbitGame.setMode(12) picks
        item(219, [TREAT]), item(220, [POKE]), item(221, [FEED]), item(222, [HUG]), item(223, [BATHE]),
        item(224, [USE]), item(225, [GROOM]), item(226, [TRAIN]),
        item(227, [HEAL], group=8),     # flag 8: health >= 0 (setMode(12) refreshes it; sizes flags 0-8)
        item(228, [WALK]), item(229, [SLEEP]), item(230, [THINGS])]),
    7: TEXT_SCREEN(LABEL(10)),                           # about
    8: dict(buttons=LEFT_OK_BACK, enter=[TEXT(203)], lsoft=[MINIGAME], fire=[MINIGAME], rsoft=[MENU]),
    11: OPTIONS,
    12: menu(34, 36, 37, item(224, [USE])),
    15: RENAME,
    16: dict(buttons=OK, enter=[LABEL(18)]),             # hint bubble, closed by RabbitGame
    17: INFO,
    18: dict(buttons=OK_BACK, enter=[SHOP_ITEM(0), LABEL(21)], fire=[SMS_SEND], rsoft=[CLOSE]),  # sleep
    19: dict(buttons=BACK, rsoft=[CLOSE], items=[item(0, active=0)]),  # list; buildMenu needs an item
    20: message(TEXT(204), CLOSE),                       # no carrots
    21: message(TEXT(205), CLOSE),                       # nothing to release
    23: dict(buttons=NONE, enter=[LABEL(21)]),           # SMS sending
    24: message(TEXT(206), SMS_DONE),
    25: message(TEXT(207), CLOSE),
    27: dict(buttons=BACK, enter=[TEXT(209)], rsoft=[CANCEL]),  # uploading
    28: dict(buttons=OK_BACK, enter=[TEXT(208)], fire=[UPLOAD], rsoft=[MENU]),
    29: message(TEXT(210), MENU),
    30: message(TEXT(211), MENU),
    31: message(TEXT(212), CLOSE),                       # no medicine
    32: message(LABEL(18), AFTER_HINT),                  # hint before the minigame
    33: dict(NAV, buttons=BACK, rsoft=[MENU], items=[item(182 + m, [SHOP_ITEM(m), SMS_SEND]) for m in range(4)]),
    34: INFO,
    36: OPTIONS,
    37: RENAME,
}


def commands(lists):
    out = b''
    for cmds in lists:
        out += struct.pack('>B', len(cmds))
        for c in cmds:
            assert len(c) == PARAMS.get(c[0], 0) + 1, c
            out += struct.pack('>B%dh' % (len(c) - 1), *c)
    return out


def record(label, active, group, lists):
    return struct.pack('>BB', label, active | (2 if group is not None else 0)) + \
        (struct.pack('>B', group) if group is not None else b'') + commands(lists)


def track(t):
    data = [t.get(s, []) for s in SLOTS]
    items = t.get('items', [])
    out = struct.pack('>bbB', t['buttons'][0], t['buttons'][1], (1 + len(items)) if any(data) or items else 0)
    if any(data) or items:
        out += record(0, 0, None, data)
    for label, active, group, lists in items:
        out += record(label, active, group, [lists.get(s, []) for s in SLOTS])
    return out


TYPES = 60  # command types 0-59
smi = b'SMI\0' + struct.pack('>B', TYPES) + bytes(PARAMS.get(i, 0) for i in range(TYPES))
smi += struct.pack('>B', max(TRACKS) + 1) + b''.join(track(TRACKS.get(n, dict(buttons=NONE))) for n in range(max(TRACKS) + 1))
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources', 'm.smi'), 'wb') as f:
    f.write(smi)
