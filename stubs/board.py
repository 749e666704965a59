#!/usr/bin/env python3
"""Stand-in for the LEO sensor board, which is a device: it is not the board's firmware.

Usage: python3 stubs/board.py [LINK]
Creates a pseudo-terminal, prints its path (and links LINK to it), then acts as the board on it:
a status frame every second, an answer to every read, an ack and a debug message for every write.
Each frame it receives is printed as "rx <frame>".
"""
import os
import pty
import select
import sys
import time
import tty

# status order: name, fixed raw value, read code and index of A of its coefficients
SENSORS = [('Temp', 23.5, 34, 0), ('Humi', 45.0, 34, 2), ('CO2', 412.0, 38, 0), ('CO', 0.8, 13, 0),
           ('TVOC', 120.0, 42, 0), ('Dust10', 35.0, 50, 4), ('Dust25', 20.0, 50, 2), ('Dust01', 12.0, 50, 0),
           ('HCHO', 0.02, 21, 0), ('O3', 0.03, 17, 0), ('NO2', 0.015, 9, 0), ('NH3', 0.5, 46, 0),
           ('H2S', 0.01, 55, 0), ('SO2', 0.004, 57, 0), ('CH4', 1.9, 59, 0), ('Light', 300.0, 52, 0),
           ('Noise', 52.3, 3, 0)]
# read code: (write code, name, values held)
STORE = {3: (4, 'Noise', ['1', '0']), 9: (10, 'NO2', ['1', '0']), 13: (14, 'CO', ['1', '0']),
         17: (18, 'O3', ['1', '0']), 21: (22, 'HCHO', ['1', '0']), 38: (39, 'CO2', ['1', '0']),
         42: (43, 'TVOC', ['1', '0']), 46: (47, 'NH3', ['1', '0']), 52: (53, 'Light', ['1', '0']),
         55: (56, 'H2S', ['1', '0']), 57: (58, 'SO2', ['1', '0']), 59: (60, 'CH4', ['1', '0']),
         25: (26, 'LoRa', ['', '', '', '0', '0']), 27: (28, 'WiFi', ['', '', '', '0', '', '']),
         29: (30, 'Sensor', ['1'] * 20), 31: (32, 'DataLog', ['0', '0', '', '']),
         34: (35, 'Temp', ['1', '0', '1', '0', '1', '0', '1', '0', '1', '0', '0', '0', '0', '0']),
         50: (51, 'Dust', ['1', '0'] * 9 + ['10', '20', '30'] * 3), 62: (63, 'Serial', [''])}
WRITES = {w: r for r, (w, _, _) in STORE.items()}
SLOW = {54: 'Erase', 61: 'FW Update'}


class Board:
    def __init__(self, fd):
        self.fd, self.frame_no, self.debug_no, self.buf = fd, 0, 0, ''
        self.pending = []  # (time due, code) of the slow jobs

    def send(self, addr, command, fields):
        frame = '<%04d%02d%02d%d,%s1234>' % (addr, command, len(fields) + 1, self.frame_no,
                                             ''.join(f + ',' for f in fields))
        self.frame_no = (self.frame_no + 1) % 10
        os.write(self.fd, frame.encode('ascii'))

    def status(self):
        fields = ['1.0.0', '0.0.0.0', '3', '1']
        for name, raw, code, i in SENSORS:
            a, b = [float(v) for v in STORE[code][2][i:i + 2]]
            fields += ['%.3f' % (raw * a + b), '%.3f' % raw]
        self.send(1, 1, fields + ['0'])

    def request(self, frame):
        print('rx ' + frame, flush=True)
        command = int(frame[5:7])
        fields = frame[11:frame.rindex(',')].split(',')
        if command in STORE:
            self.send(1, command, STORE[command][2])
        elif command in WRITES:
            values = STORE[WRITES[command]][2]
            # a LoRa write leaves the DevEUI, a Wi-Fi write the MAC as they are
            start = 0 if command == 28 else len(values) - len(fields)
            values[start:start + len(fields)] = fields
            self.send(1, command, [])
            self.debug_no += 1
            self.send(2, 1, [str(self.debug_no), STORE[WRITES[command]][1] + ' saved'])
        elif command in SLOW:
            self.send(3, 1, [SLOW[command] + ' started'])
            self.pending.append((time.time() + 3, command))
        elif command == 36:
            self.send(1, 36, [time.strftime('%Y-%m-%d %H:%M:%S')])
        elif command == 37:
            self.send(1, 37, [])

    def feed(self, text):
        self.buf += text
        while '>' in self.buf:
            frame, self.buf = self.buf.split('>', 1)
            if '<' in frame:
                self.request(frame[frame.rindex('<'):] + '>')


def main():
    master, slave = pty.openpty()
    tty.setraw(slave)
    path = os.ttyname(slave)
    if len(sys.argv) > 1:
        if os.path.lexists(sys.argv[1]):
            os.remove(sys.argv[1])
        os.symlink(path, sys.argv[1])
    print(path, flush=True)
    board, next_status = Board(master), time.time() + 1
    while True:
        if select.select([master], [], [], 0.1)[0]:
            board.feed(os.read(master, 1024).decode('ascii', 'replace'))
        now = time.time()
        for job in [j for j in board.pending if j[0] <= now]:
            board.pending.remove(job)
            board.send(3, 1, [SLOW[job[1]] + ' done'])
            board.send(1, job[1], [])
        if now >= next_status:
            board.status()
            next_status = now + 1


if __name__ == '__main__':
    main()
