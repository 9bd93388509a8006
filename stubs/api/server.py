#!/usr/bin/env python3
"""Stand-in for the app's config API.

Serves the JSON file given on the command line over HTTPS on localhost:8443, to a GET of any path,
with the self-signed certificate beside this file (truststore.p12 holds it for the app's run).
The file is read on every request, so edits show at once.

    python3 stubs/api/server.py config.json [port]
"""
import http.server
import os
import ssl
import sys

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        with open(sys.argv[1], "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass  # requests are not logged: their path is the app's hidden address


def main():
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8443
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "localhost-cert.pem"), os.path.join(HERE, "localhost-key.pem"))
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("config API on localhost:%d serving %s" % (port, sys.argv[1]), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
