#!/usr/bin/env python3
# Writes src/main/assets/resorts.db, the resort catalogue app.store.ResortRepository reads:
# tables Resorts and Countries with the columns its queries name, and a handful of resorts.
# Run from the repository root: python3 build/resorts-db.py
import os
import sqlite3
import struct

OUT = "src/main/assets/resorts.db"

# id, name, country (empty: found from the nearest resort), min_lat, max_lat, min_lon, max_lon
RESORTS = [
    (1, "Zermatt", "CH", 45.93, 46.03, 7.70, 7.80),
    (2, "St. Anton am Arlberg", "AT", 47.10, 47.17, 10.20, 10.30),
    (3, "Chamonix Mont-Blanc", "FR", 45.88, 45.98, 6.83, 6.98),
    (4, "Bogus Basin", "US", 43.75, 43.78, -116.11, -116.09),
    (5, "Szczyrk", "PL", 49.66, 49.72, 19.00, 19.07),
    (6, "Wisla", "", 49.63, 49.66, 18.86, 18.93),
]

COUNTRIES = [
    ("AT", "Austria"),
    ("CH", "Switzerland"),
    ("FR", "France"),
    ("PL", "Poland"),
    ("US", "United States"),
]


def outline(min_lat, max_lat, min_lon, max_lon):
    # little-endian float pairs (lat, lon), one corner per 8 bytes
    corners = [(min_lat, min_lon), (max_lat, min_lon), (max_lat, max_lon), (min_lat, max_lon)]
    return b"".join(struct.pack("<ff", lat, lon) for lat, lon in corners)


if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute("CREATE TABLE Resorts (id INTEGER PRIMARY KEY, name TEXT NOT NULL, country_iso TEXT, "
           "min_lat REAL NOT NULL, max_lat REAL NOT NULL, min_lon REAL NOT NULL, max_lon REAL NOT NULL, "
           "lat REAL NOT NULL, lon REAL NOT NULL, polygon BLOB, thumbnail BLOB)")
db.execute("CREATE TABLE Countries (iso TEXT PRIMARY KEY, name TEXT NOT NULL, resorts_total INTEGER NOT NULL, "
           "flag_png BLOB)")
for rid, name, iso, min_lat, max_lat, min_lon, max_lon in RESORTS:
    db.execute("INSERT INTO Resorts VALUES (?,?,?,?,?,?,?,?,?,?,NULL)",
               (rid, name, iso, min_lat, max_lat, min_lon, max_lon,
                (min_lat + max_lat) / 2, (min_lon + max_lon) / 2, outline(min_lat, max_lat, min_lon, max_lon)))
for iso, name in COUNTRIES:
    total = sum(1 for r in RESORTS if r[2] == iso)
    db.execute("INSERT INTO Countries VALUES (?,?,?,NULL)", (iso, name, total))
db.commit()
db.execute("VACUUM")
db.close()
