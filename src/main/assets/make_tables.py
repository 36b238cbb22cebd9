#!/usr/bin/env python3
"""Writes the pet's tables src/main/resources/sse.sse and dance.sse, which Pet.load reads.

Run: python3 src/main/assets/make_tables.py  (standard library only)

File format (DataInputStream, big-endian): 3 chars and 3 bytes of header (skipped), short group
count, then per group: short row length, short row count, and the rows as ints.
sse.sse holds groups 0-5; dance.sse holds groups 6 and 7 (Pet.load stores them from index 6).

Stats (Pet.stats): 0-10 the needs, one per action (the action of the same number fills it);
11 health %, 12 fuel (carrots), 13 level, 14 medicine, 15 kills, 16 slots, 18/19 health rises
and falls, 20 health at the previous check.
Actions (Pet.performAction, RabbitGame lastEvent): 0 poke (GameController command 58),
1 treat (triggerEvent, costs fuel), 2 feed, 3 train (costs fuel), 4 heal (takes a medicine),
5 walk, 6 sleep, 7 bathe, 8 use item (also the time away, Pet.applyTimePassage), 9 hug, 10 groom.
"""
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')

# Group 0, limits: per need [start, upper limit, overflow delta, lower limit].
# A need above its upper limit after an action is set to upper + overflow, and health moves by
# the overflow delta (event 18); a need at or below its lower limit is the one the pet asks for
# (Pet.updateSlots / selected) and drops by one each step of the pet's time (settings row 12).
LIMITS = [
    [6, 10, -3, 2],   # 0 attention (poke)
    [5, 10, -3, 2],   # 1 treats
    [5, 10, -3, 2],   # 2 hunger (feed)
    [6, 10, -3, 2],   # 3 training
    [8, 10, -3, 2],   # 4 wellness (heal)
    [6, 10, -3, 2],   # 5 exercise (walk)
    [7, 10, -3, 2],   # 6 rest (sleep)
    [7, 10, -3, 2],   # 7 cleanliness (bathe)
    [6, 10, -3, 2],   # 8 the item (use item); its overflow also queues event 21
    [6, 10, -3, 2],   # 9 affection (hug)
    [7, 10, -3, 2],   # 10 fur (groom)
]

# Group 1, settings: one value per row.
SETTINGS = [
    [50],  # 0 health at the start, after a level-up and after a revive (stats[11])
    [20],  # 1 fuel at the start (stats[12]); a revive costs 10
    [1],   # 2 level at the start and the lowest level a death leaves (stats[13])
    [2],   # 3 medicine at the start (stats[14])
    [0],   # 4 kills at the start (stats[15])
    [300], # 5 seconds: a longer gap (game off, paused) counts as time away: action 8 once
    [2],   # 6 hours away before fuel is used
    [3],   # 7 hours away per fuel unit after that
    [25],  # 8 percent of health lost when the fuel or need 10 runs out while away
    [4],   # 9 hours away before need 10 (fur) drops
    [4],   # 10 hours away per drop after that
    [2],   # 11 points of need 10 per drop
    [20],  # 12 seconds per step of the pet's time while the game runs (Pet.refresh)
]

# Group 2, effects[stat][action]: rows 0-10 change the needs, row 11 is the health an action
# gives (also the base of its penalties), row 12 the fuel cost when negative.
# The diagonal fills the action's own need (Pet.canPerform checks it against the upper limit).
#          poke treat feed train heal walk sleep bathe item  hug groom
EFFECTS = [
    [4,    0,    0,   0,    0,   0,   -1,   -1,   -2,   0,   0],   # 0 attention
    [0,    4,    0,  -1,    0,  -1,    0,    0,   -1,   0,   0],   # 1 treats
    [0,    0,    4,  -1,    0,  -2,   -1,    0,   -2,   0,   0],   # 2 hunger
    [-1,   0,   -1,   4,    0,   0,    0,    0,   -1,   0,   0],   # 3 training
    [0,    0,    0,   0,    4,  -1,    0,    0,    0,   0,   0],   # 4 wellness (medicine is scarce)
    [0,    0,   -1,   0,    0,   4,   -1,    0,   -2,   0,   0],   # 5 exercise
    [0,    0,    0,  -2,    0,  -2,    4,    0,    0,   0,   0],   # 6 rest
    [0,   -1,   -1,   0,    0,  -2,    0,    4,   -1,   0,   0],   # 7 cleanliness
    [0,    0,    0,  -1,    0,  -1,    0,    0,    4,  -1,   0],   # 8 the item
    [0,    0,    0,  -1,   -1,   0,    0,   -1,   -1,   4,   0],   # 9 affection
    [0,    0,    0,   0,    0,  -1,   -1,   -2,    0,   0,   4],   # 10 fur
    [3,    5,    5,   6,    8,   5,    5,    4,    4,   4,   4],   # 11 health per action
    [0,   -1,    0,  -1,    0,   0,    0,    0,    0,   0,   0],   # 12 fuel cost
]

# Group 3, fuelLimits (Pet.baseOf): nothing in the code reads it yet.
FUEL_LIMITS = [
    [0],   # 0 placeholder
]

# Group 4, spawnRules: the slots (a good sleep adds one; Pet.tickSlots starts and ends them).
SPAWN_RULES = [
    [50],   # 0 percent chance that a free slot starts when the countdown is due
    [6],    # 1 steps (actions) a started slot runs before it ends
    [-10],  # 2 health when a slot ends without being released with fuel
    [2],    # 3 actions between two tries to start a slot
]

# Group 5, defaults: rows 0-3 the number the shop's SMS goes to (Pet.defaultOf(menuMode));
# rows 5-7 the amounts a paid item grants (Pet.defaultOfGroup).
DEFAULTS = [
    [7100],  # 0 SMS number of shop item 0 (a wife: RabbitGame.turnOffSound)
    [7200],  # 1 SMS number of shop item 1 (carrots: fuel)
    [7300],  # 2 SMS number of shop item 2 (rubbers: kills)
    [7400],  # 3 SMS number of shop item 3 (fishing rod: medicine)
    [0],     # 4 not read
    [20],    # 5 fuel granted by shop item 1
    [3],     # 6 medicine granted by shop item 3
    [5],     # 7 kills granted by shop item 2
]

# dance.sse group 6, tuning (Pet.tuningOf) and group 7, extras (Pet.extras): nothing in the code
# reads them yet.
TUNING = [
    [0],   # 0 placeholder
]
EXTRAS = [
    [0],   # 0 placeholder
]


def table_file(groups):
    data = struct.pack('>3H3B', ord('S'), ord('S'), ord('E'), 1, 0, 0)
    data += struct.pack('>h', len(groups))
    for rows in groups:
        width = len(rows[0])
        assert all(len(r) == width for r in rows), 'rows of one group must have one length'
        data += struct.pack('>hh', width, len(rows))
        for r in rows:
            data += struct.pack('>%di' % width, *r)
    return data


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    assert len(LIMITS) == 11 and len(EFFECTS) == 13 and len(EFFECTS[0]) == len(LIMITS)
    assert SETTINGS[5][0] > SETTINGS[12][0] > 0 and SETTINGS[7][0] > 0 and SETTINGS[10][0] > 0
    save('sse.sse', table_file([LIMITS, SETTINGS, EFFECTS, FUEL_LIMITS, SPAWN_RULES, DEFAULTS]))
    save('dance.sse', table_file([TUNING, EXTRAS]))
