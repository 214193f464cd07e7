#!/usr/bin/env python3
"""STAND-IN for the news provider's server, which can't be had here (Python 3, standard library).

It serves the stations' feeds from the templates in feeds/ ({base}, {station}, {name} filled in per
station from stations.json) and does the work the app asks of it:
  /feeds/STATION/FILE   a station's feed          /about.xml        the about feed
  /lookup?city=TEXT     cities whose name holds TEXT (zipcode, city, state)
  /market               the market check; ?zipcode=Z the stations of Z's market;
                        ?lat=..&lng=.. the stations of the market nearest that point
  /stats?..             a stats hit, recorded     /sms (POST phone, message)   recorded
  /ad                   a plain ad: a new picture and site each time
  /img/NAME.png         a plain solid picture, its colour taken from NAME
  /log                  what was recorded, a line each
Start: python3 stubs/server.py [port]   (8642 by default, as src/main/res/values/strings.xml says)
"""
import hashlib, json, math, os, struct, sys, threading, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "stations.json")))
recorded = []
ads = [0]
lock = threading.Lock()


def png(name):
    """A solid rectangle (a logo is wide), its colour from the name, so that pictures differ."""
    w, h = (160, 48) if name.endswith("logo") else (64, 64)
    colour = hashlib.md5(name.encode()).digest()[:3]
    rows = (b"\0" + colour * w) * h
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def items(root, rows, keys):
    body = "".join("<item>" + "".join("<%s>%s</%s>" % (k, row[k], k) for k in keys) + "</item>" for row in rows)
    return "<%s>%s</%s>" % (root, body, root)


def stations_near(lat, lng):
    nearest = min(DATA["cities"], key=lambda c: math.hypot(c["lat"] - lat, (c["lng"] - lng) * math.cos(math.radians(lat))))
    return [s for s in DATA["stations"] if s["market"] == nearest["market"]]


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, kind="text/xml", code=200):
        body = body if isinstance(body, bytes) else body.encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def record(self, line):
        with lock:
            recorded.append(line)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://" + self.headers.get("Host", "localhost")
        parts = url.path.strip("/").split("/")
        stations = {s["id"]: s for s in DATA["stations"]}
        if parts[0] == "feeds" and len(parts) == 3 and parts[1] in stations or url.path == "/about.xml":
            station = stations.get(parts[1], {"id": "", "name": ""}) if len(parts) == 3 else {"id": "", "name": ""}
            path = os.path.join(HERE, "feeds", os.path.basename(parts[-1]))
            if not os.path.isfile(path):
                return self.reply("no such feed", "text/plain", 404)
            text = open(path, encoding="utf-8").read()
            return self.reply(text.replace("{base}", base).replace("{station}", station["id"]).replace("{name}", station["name"]))
        if url.path == "/lookup":
            text = q.get("city", "").lower()
            return self.reply(items("cities", [c for c in DATA["cities"] if text and text in c["city"].lower()], ["zipcode", "city", "state"]))
        if url.path == "/market":
            if "zipcode" in q:
                markets = {c["market"] for c in DATA["cities"] if c["zipcode"] == q["zipcode"]}
                found = [s for s in DATA["stations"] if s["market"] in markets]
            elif "lat" in q and "lng" in q:
                found = stations_near(float(q["lat"]), float(q["lng"]))
            else:
                return self.reply(items("markets", [{"market": m} for m in sorted({c["market"] for c in DATA["cities"]})], ["market"]))
            rows = [dict(s, link=base + "/feeds/%s/bootstrap.xml" % s["id"], logo=base + "/img/%s-logo.png" % s["id"]) for s in found]
            return self.reply(items("stations", rows, ["name", "location", "link", "logo"]))
        if url.path == "/stats":
            self.record("stats " + url.query)
            return self.reply("ok", "text/plain")
        if url.path == "/ad":
            with lock:
                ads[0] += 1
                n = ads[0]
            return self.reply('<a href="%s/advertiser?ad=%d&amp;from=app"><img src="%s/img/ad-%d.png"/></a>' % (base, n, base, n), "text/html")
        if parts[0] == "img" and len(parts) == 2 and parts[1].endswith(".png"):
            return self.reply(png(parts[1][:-4]), "image/png")
        if url.path == "/log":
            with lock:
                return self.reply("\n".join(recorded), "text/plain")
        self.reply("not found", "text/plain", 404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if urlparse(self.path).path != "/sms":
            return self.reply("not found", "text/plain", 404)
        q = {k: v[0] for k, v in parse_qs(body).items()}
        if not q.get("phone"):
            return self.reply("no phone number", "text/plain", 400)
        self.record("sms %s %s" % (q["phone"], q.get("message", "")))
        self.reply("ok", "text/plain")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8642), Handler)
    print("news provider stand-in on port %d" % server.server_address[1], flush=True)
    server.serve_forever()
