# Stand-in for the news site's API and its thumbnails (files beside POSTS_FILE).
# python3 stubs/news_api.py PORT POSTS_FILE; PORT 0 takes a free port. The port is printed once it listens.
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

FOLDER = os.path.dirname(os.path.abspath(sys.argv[2]))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path[1:]
        if url.path == '/api-v1/get-posts.php':
            page = int(parse_qs(url.query).get('page', ['1'])[0])
            with open(sys.argv[2]) as f:
                posts = json.load(f)[(page - 1) * 10:page * 10]
            for post in posts:
                if post['postThumbnail'] and '/' not in post['postThumbnail']:
                    post['postThumbnail'] = 'http://127.0.0.1:%d/%s' % (self.server.server_port, post['postThumbnail'])
            self.answer(200, json.dumps({'posts': posts}).encode())
        elif '/' not in name and os.path.isfile(os.path.join(FOLDER, name)):
            with open(os.path.join(FOLDER, name), 'rb') as f:
                self.answer(200, f.read())
        else:
            self.answer(404, b'not found')

    def answer(self, code, body):
        self.send_response(code)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
