#!/usr/bin/env python3
"""Builds the game's six data chunk files (res/data.res, res/data1.res ... res/data5.res) from
resources.txt and strings.txt, in the layout ResourceCache reads:

  int size (bytes after this int), int firstId, one int per id (its byte position in the file),
  then each resource: a string as writeUTF, anything else as int length + bytes.

Art is a blank placeholder (a one-colour PNG of the size the layout needs) and music a silent MIDI
file. Usage: makeres.py OUTPUT_DIR (the files go to OUTPUT_DIR/res/).
"""
import os
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\x00' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi():
    # Format 0, one track, 96 ticks a beat: a tempo of 120 bpm, then 384 ticks (2 s) of silence.
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def shorts(values):
    for v in values:
        assert -32768 <= v <= 32767, v
    return struct.pack('>h', len(values)) + struct.pack('>%dh' % len(values), *values)


def font(line_height, char_spacing, space_width, line_spacing, line_gap, glyph_w, glyph_h, glyph_y):
    # Every character 0-126 uses the one glyph entry at index 130: its y offset (sign and
    # magnitude), height and advance, and source y = source x = 0 in the glyph image.
    y = (0x10 | -glyph_y) if glyph_y < 0 else glyph_y
    bits = y | glyph_h << 5 | glyph_w << 10
    table = [0, line_height | char_spacing << 8 | space_width << 12, line_spacing | line_gap << 8]
    table += [130] * 127
    table += [(bits >> 16) - (0x10000 if bits >> 31 else 0), (bits & 0xffff) - (0x10000 if bits & 0x8000 else 0)]
    return shorts(table)


def frame_table(parts, boxes, anims):
    """parts: [x, y, w, h]; boxes: [boxX, boxY, left, top, right, bottom, (dx, dy, part)...];
    anims: (duration, anchorX, anchorY, repeat, delay, [[offX, offY, attachX, attachY, box]...])."""
    data = [len(parts), 6, len(boxes), 0, len(anims), 0]
    for p in parts:
        data += p
    data[3] = len(data)
    box_index = len(data)
    data += [0] * len(boxes)
    for n, b in enumerate(boxes):
        data[box_index + n] = len(data)
        data += [0, 0, b[0], b[1], (len(b) - 6) // 3] + b[2:]
    data[5] = len(data)
    anim_index = len(data)
    data += [0] * len(anims)
    for n, (duration, ax, ay, repeat, delay, frames) in enumerate(anims):
        data[anim_index + n] = len(data)
        data += [duration, 0, ax, ay, len(frames), repeat << 8 | delay]
        for f in frames:
            data += f
    return shorts(data)


def ints(text):
    return [int(v) for v in text.split()]


def parse_frames(lines):
    parts, boxes, anims = [], [], []
    for line in lines:
        word, _, rest = line.partition(' ')
        if word == 'part':
            parts.append(ints(rest))
        elif word == 'box':
            boxes.append(ints(rest))
        elif word == 'anim':
            fields = [f.strip() for f in rest.split('|')]
            head = ints(fields[0])
            frames = []
            for f in fields[1:]:
                f, _, times = f.partition('*')
                frames += [ints(f)] * (int(times) if times else 1)
            anims.append((head[0], head[1], head[2], head[3], head[4], frames))
        else:
            raise ValueError(line)
    return frame_table(parts, boxes, anims)


def load_strings():
    strings = {}
    with open(os.path.join(HERE, 'strings.txt'), encoding='ascii') as f:
        for line in f:
            line = line.rstrip('\n')
            if line and not line.startswith('#'):
                key, _, text = line.partition('\t')
                strings[int(key)] = text.replace('\\n', '\n')
    return strings


def main(out):
    strings = load_strings()
    chunks = []
    current = None
    with open(os.path.join(HERE, 'resources.txt'), encoding='ascii') as f:
        lines = [l.split('#')[0].strip() for l in f]
    i = 0
    while i < len(lines):
        line = lines[i]
        i += 1
        if not line:
            continue
        word, _, rest = line.partition(' ')
        if word == 'chunk':
            name, first = rest.split()
            current = (name, int(first), [])
            chunks.append(current)
            continue
        if word == 'strings':
            lo, hi = ints(rest)
            for n in range(lo, hi + 1):
                current[2].append(('utf', strings.get(n, '')))
            continue
        if word == 'image':
            w, h, colour = rest.split()[1:4]
            data = png(int(w), int(h), bytes.fromhex(colour))
        elif word == 'midi':
            data = midi()
        elif word == 'font':
            data = font(*ints(rest)[1:])
        elif word == 'frames':
            body = []
            while i < len(lines) and lines[i].split(' ')[0] in ('part', 'box', 'anim'):
                body.append(lines[i])
                i += 1
            data = parse_frames(body)
        else:
            raise ValueError(line)
        res_id = int(rest.split()[0])
        assert res_id == current[1] + len(current[2]), 'ids of a chunk must follow each other: %d' % res_id
        current[2].append(('bytes', data))
    os.makedirs(os.path.join(out, 'res'), exist_ok=True)
    for name, first, items in chunks:
        blobs = []
        for kind, value in items:
            if kind == 'utf':
                raw = value.encode('utf-8')
                blobs.append(struct.pack('>H', len(raw)) + raw)
            else:
                blobs.append(struct.pack('>i', len(value)) + value)
        pos = 8 + 4 * len(blobs)
        index = b''
        for b in blobs:
            index += struct.pack('>i', pos)
            pos += len(b)
        body = struct.pack('>i', first) + index + b''.join(blobs)
        with open(os.path.join(out, 'res', name), 'wb') as f:
            f.write(struct.pack('>i', len(body)) + body)


if __name__ == '__main__':
    main(sys.argv[1])
