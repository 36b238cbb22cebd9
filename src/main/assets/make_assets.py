#!/usr/bin/env python3
"""Writes the text table, the sprite sheets and the sounds into src/main/resources/.

Run: python3 src/main/assets/make_assets.py  (standard library only)

texts/*.txt   lines "index<TAB>Polish<TAB>English"; '#' starts a comment line; "\\n" is a line break.
  -> m.sts    DataOutputStream: short pages, short texts, UTF charset, then per page its texts (UTF).
              The charset is printable ASCII 32..126 followed by every other character of the
              texts (sorted); glyph i of the font sheets fs and fb is character i of the charset.
sheets/X.txt  lines "seq frames width height dx dy colour": cell sequence seq (or a range a-b) has
              that many frames, each one flat tile of colour RRGGBB (or "none": transparent) drawn
              at dx,dy from the draw point. A later line for the same sequence replaces it.
  -> X.sai    the format SpriteSheet.load reads (offset format 2: shorts).
  -> X.sgs    byte variants, short images, then per variant and image: int length + PNG bytes.
"""
import glob, os, struct, unicodedata, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')
FONT_COLOURS = (0x000000, 0xFFFFFF, 0x203070)  # variants shown by GameController.selectFont


def utf(s):
    b = s.encode('utf-8')
    assert '\0' not in s and len(s) == len(s.encode('utf-16-le')) // 2, 'unsupported char'
    return struct.pack('>H', len(b)) + b


def read_texts():
    texts = {}
    for path in sorted(glob.glob(os.path.join(HERE, 'texts', '*.txt'))):
        for n, line in enumerate(open(path, encoding='utf-8'), 1):
            line = line.rstrip('\r\n')
            if not line.strip() or line.startswith('#'):
                continue
            parts = line.split('\t')
            if len(parts) != 3:
                raise SystemExit('%s:%d: expected index<TAB>Polish<TAB>English' % (path, n))
            i = int(parts[0])
            if i in texts:
                raise SystemExit('%s:%d: duplicate index %d' % (path, n, i))
            texts[i] = [p.replace('\\n', '\n') for p in parts[1:]]
    return texts


def write_texts(texts):
    count = max(texts) + 1
    pages = [[texts.get(i, ['', ''])[p] for i in range(count)] for p in range(2)]
    extra = sorted(set(''.join(''.join(p) for p in pages)) - set(map(chr, range(32, 127))) - {'\n'})
    charset = ''.join(map(chr, range(32, 127))) + ''.join(extra)
    data = struct.pack('>hh', len(pages), count) + utf(charset)
    for page in pages:
        data += b''.join(utf(t) for t in page)
    save('m.sts', data)
    return charset


def png(w, h, colour, top=0, bottom=None, fill_w=None):
    """A palette PNG: colour over rows top..bottom and columns 0..fill_w, transparent elsewhere."""
    bottom = h if bottom is None else bottom
    fill_w = w if fill_w is None else fill_w
    rows = b''
    for y in range(h):
        on = colour is not None and top <= y < bottom
        rows += b'\0' + bytes(1 if on and x < fill_w else 0 for x in range(w))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    rgb = (colour or 0).to_bytes(3, 'big')
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b'\0\0\0' + rgb) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def write_sheet(name, seqs):
    """seqs: one list per cell sequence of frames (image, dx, dy); image: one PNG per variant."""
    images, groups, cells = [], [], []
    for frames in seqs:
        cell = []
        for image, dx, dy in frames:
            if image not in images:
                images.append(image)
            group = (images.index(image), dx, dy)
            if group not in groups:
                groups.append(group)
            cell.append(groups.index(group))
        cells.append(cell)
    assert len(images) <= 256 and len(groups) <= 512, name
    sai = bytes(7) + struct.pack('>hb', len(groups), 2)
    for img, dx, dy in groups:
        sai += struct.pack('>BBhh', 1, img, dx, dy)
    sai += bytes(3) + struct.pack('>hb', len(cells), 2)
    for cell in cells:
        sai += struct.pack('>B', len(cell)) + b''.join(struct.pack('>hhh', g, 0, 0) for g in cell)
    sai += bytes(3) + struct.pack('>bbb', 0, 0, 100)  # animations, frames, delay
    variants = len(images[0])
    sgs = struct.pack('>BH', variants, len(images))
    for v in range(variants):
        sgs += b''.join(struct.pack('>I', len(img[v])) + img[v] for img in images)
    save(name + '.sai', sai)
    save(name + '.sgs', sgs)


def spec_sheet(path):
    seqs = {}
    for n, line in enumerate(open(path, encoding='utf-8'), 1):
        f = line.split('#')[0].split()
        if not f:
            continue
        if len(f) != 7:
            raise SystemExit('%s:%d: expected seq frames width height dx dy colour' % (path, n))
        first, _, last = f[0].partition('-')
        frames, w, h, dx, dy = map(int, f[1:6])
        colour = None if f[6] == 'none' else int(f[6], 16)
        for s in range(int(first), int(last or first) + 1):
            seqs[s] = [((png(w, h, colour),), dx, dy)] * frames
    missing = set(range(max(seqs) + 1)) - set(seqs)
    if missing:
        raise SystemExit('%s: no line for sequences %s' % (path, sorted(missing)))
    write_sheet(os.path.basename(path)[:-4], [seqs[s] for s in range(len(seqs))])


def font_sheet(name, charset, scale):
    """One glyph per character: a block whose width and rows follow the character's class,
    with a transparent last column as letter spacing; the space is blank."""
    h = 14 * scale // 2
    seqs = []
    for c in charset:
        base = unicodedata.normalize('NFD', c)[0]
        if base == ' ':
            w, top, bottom = 4, 4, 12
        elif base in '.,:;!\'|`il"\u201e\u201d\u201c\u2018\u2019':
            w, top, bottom = 3, 4, 12
        elif base in 'MWmw@%':
            w, top, bottom = 9, 2, 12
        elif base.isupper() or base.isdigit():
            w, top, bottom = 7, 2, 12
        elif base.islower():
            w, top, bottom = 6, 5, 12
        else:
            w, top, bottom = 6, 4, 12
        if base in '.,_':
            top = 10
        w, top, bottom = w * scale // 2, top * scale // 2, bottom * scale // 2
        colours = (None,) * 3 if c == ' ' else FONT_COLOURS
        seqs.append([(tuple(png(w, h, col, top, bottom, w - 1) for col in colours), 0, 0)])
    write_sheet(name, seqs)


def write_sounds():
    track = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\0'  # tempo, 384 ticks, end
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    for n in ('dance0', 'dance1', 'dance2', 'dance3', 'levelUp', 'zuo', 'intro'):
        save(n + '.mid', midi)
    amr = b'#!AMR\n' + b'\x7c' * 25  # 25 NO_DATA frames: half a second of silence
    for n in ('kasa', 'pierdzenie', 'woda', 'marchewka', 'seksik', 'ziajanie'):
        save(n + '.amr', amr)


def save(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    charset = write_texts(read_texts())
    font_sheet('fs', charset, 2)
    font_sheet('fb', charset, 3)
    for path in sorted(glob.glob(os.path.join(HERE, 'sheets', '*.txt'))):
        spec_sheet(path)
    write_sounds()
