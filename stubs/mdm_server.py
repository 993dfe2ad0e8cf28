#!/usr/bin/env python3
"""Stand-in for the device-management server, which can't be had here.

A plain HTTP server for local runs of the app: it keeps its own state from what devices send and
computes its answers for the four endpoints the app calls (data/ApiService.kt):
  POST /api/device/enroll   records the device by uuid; a fresh token and expiry, or
                            success=false while approval is withheld, or 403 when it is blocked
  POST /api/device/tick     Bearer token (else 401); merges the reported values and answers with
                            the blocked flag and the permission and settings records queued for it
  POST /api/device/log      Bearer token (else 401); keeps the entry
  POST /api/device/release  Bearer token (else 401); replaces it with a new token and expiry
and one of its own, POST /admin, taking any of {"approve": bool, "block": bool,
"permissions": [{"type_id", "value", "meta_data"}], "settings": [{"option_id", "option_state"}]}
for every device it knows and every later one. It prints each request it answers.

    python3 stubs/mdm_server.py --port 8080 [--hold] [--block] [--token-hours 24]
        [--permission TYPE:VALUE:META ...] [--setting OPTION:STATE ...]
"""
import argparse
import json
import re
import secrets
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

devices = {}   # uuid -> {"approved", "blocked", "token", "expires_at", "info", "permissions", "settings"}
tokens = {}    # token -> uuid
logs = []
policy = {"approve": True, "block": False, "permissions": [], "settings": []}
lock = Lock()


def issue_token(uuid):
    device = devices[uuid]
    tokens.pop(device.get("token"), None)
    device["token"] = secrets.token_hex(16)
    device["expires_at"] = (datetime.now() + timedelta(hours=policy["token_hours"])).strftime("%Y-%m-%d %H:%M:%S")
    tokens[device["token"]] = uuid
    now = datetime.now().strftime("%Y-%m-%d %H:%M:%S")
    return {"device_uuid": uuid, "token": device["token"], "lastsee_at": now, "expires_at": device["expires_at"]}


def new_device(uuid):
    return {"approved": policy["approve"], "blocked": policy["block"], "token": None, "info": {},
            "permissions": list(policy["permissions"]), "settings": list(policy["settings"])}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def device_of_token(self):
        header = self.headers.get("Authorization", "")
        token = header[len("Bearer "):] if header.startswith("Bearer ") else None
        return tokens.get(token)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return self.reply(400, {"success": False, "message": "bad json"})
        path = re.sub("/+", "/", self.path)
        with lock:
            status, answer = self.route(path, body)
        print(f"{self.command} {path} -> {status} {json.dumps(answer)}", flush=True)
        if path != "/api/device/enroll" or status != 200:
            print(f"    request: {json.dumps(body)[:600]}", flush=True)
        self.reply(status, answer)

    def route(self, path, body):
        if path == "/admin":
            for key in ("approve", "block"):
                if key in body:
                    policy[key] = bool(body[key])
                    for device in devices.values():
                        device["approved" if key == "approve" else "blocked"] = policy[key]
            for key in ("permissions", "settings"):
                if key in body:
                    policy[key] = body[key]
                    for device in devices.values():
                        device[key] = list(body[key])
            return 200, {"success": True, "message": "policy", "data": {k: v for k, v in policy.items()}}
        if path == "/api/device/enroll":
            uuid = body.get("uuid")
            if not uuid:
                return 400, {"success": False, "message": "uuid missing", "data": None}
            device = devices.setdefault(uuid, new_device(uuid))
            device["info"].update(body)
            if device["blocked"]:
                return 403, {"success": False, "message": "device is blocked", "data": None}
            if not device["approved"]:
                return 200, {"success": False, "message": "awaiting approval", "data": None}
            return 200, {"success": True, "message": "enrolled", "data": issue_token(uuid)}
        uuid = self.device_of_token()
        if path not in ("/api/device/tick", "/api/device/log", "/api/device/release"):
            return 404, {"success": False, "message": "unknown path", "data": None}
        if uuid is None:
            return 401, {"success": False, "message": "invalid token", "data": None}
        device = devices[uuid]
        if path == "/api/device/tick":
            device["info"].update(body)
            answer = {"success": True, "message": f"{len(body)} values merged", "is_blocked": device["blocked"],
                      "permissions": device["permissions"], "settings": device["settings"]}
            device["permissions"], device["settings"] = [], []
            return 200, answer
        if path == "/api/device/log":
            logs.append({"uuid": uuid, **body})
            return 200, {"success": True, "message": f"log entry {len(logs)}", "data": None}
        return 200, {"success": True, "message": "released", "data": issue_token(uuid)}

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Device-management server stand-in")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--hold", action="store_true", help="withhold approval of new devices")
    parser.add_argument("--block", action="store_true", help="block new devices")
    parser.add_argument("--token-hours", type=float, default=24)
    parser.add_argument("--permission", action="append", default=[], help="TYPE:VALUE:META queued for each device")
    parser.add_argument("--setting", action="append", default=[], help="OPTION:STATE queued for each device")
    args = parser.parse_args()
    policy.update(approve=not args.hold, block=args.block, token_hours=args.token_hours)
    for spec in args.permission:
        type_id, value, meta = spec.split(":", 2)
        policy["permissions"].append({"type_id": int(type_id), "value": int(value), "meta_data": meta})
    for spec in args.setting:
        option, state = spec.split(":")
        policy["settings"].append({"option_id": int(option), "option_state": int(state)})
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"MDM stand-in on http://{args.host}:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
