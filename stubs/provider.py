#!/usr/bin/env python3
# Stand-in for the IPTV provider: an M3U playlist at /playlist.m3u and an XMLTV guide at /guide.xml laid
# hour by hour around now; prints each request line. Nothing answers the streams. Usage: provider.py [port]
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer

CHANNELS = [('news', 'News 24', 'Info', ''), ('weather', 'Weather', 'Info', ''),
            ('movies', 'Movies', 'Cinema', ''), ('night', 'Night Club', 'Cinema', ' censored="1"')]


def stamp(t):
    return time.strftime('%Y%m%d%H%M%S +0000', time.gmtime(t))


class Provider(BaseHTTPRequestHandler):
    def do_GET(self):
        base = 'http://localhost:%d' % self.server.server_port
        hour = int(time.time()) // 3600 * 3600
        if self.path.split('?')[0] == '/playlist.m3u':
            body = '#EXTM3U url-tvg="%s/guide.xml"\n' % base + ''.join(
                '#EXTINF:-1 tvg-id="%s" group-title="%s"%s,%s\n%s/stream/%s\n' % (i, g, c, n, base, i) for i, n, g, c in CHANNELS)
        elif self.path == '/guide.xml':
            body = '<tv>\n%s</tv>\n' % ''.join(
                '<programme start="%s" stop="%s" channel="%s"><title>%s at %s</title><desc>%s</desc></programme>\n'
                % (stamp(t), stamp(t + 3600), i, n, time.strftime('%H:%M', time.gmtime(t)), g)
                for i, n, g, c in CHANNELS for t in range(hour - 3 * 3600, hour + 4 * 3600, 3600))
        else:
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body.encode('utf-8'))

    def log_message(self, format, *args):
        print(self.requestline, flush=True)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
print('Playlist: http://localhost:%d/playlist.m3u' % port, flush=True)
HTTPServer(('localhost', port), Provider).serve_forever()
