#!/usr/bin/env python3
"""Makes the stand-in server's key and the hosts file that points the hosts it plays at
127.0.0.1 (target/stub/); the test JVM is given both (see pom.xml)."""
import os, subprocess

HOSTS = ['your-api-host.example', 'api.dragonlongzhu.cn', 'api.yaohud.cn', 'your-comic-api.example', 'www.hhlqilongzhu.cn', 'sdkapi.hhlqilongzhu.cn', 'music.163.com']
OUT = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), 'target', 'stub')


def main():
    os.makedirs(OUT, exist_ok=True)
    hosts_file = os.path.join(OUT, 'hosts')
    wanted = '127.0.0.1 ' + ' '.join(HOSTS) + '\n'
    keystore = os.path.join(OUT, 'stub.p12')
    if os.path.exists(keystore) and os.path.exists(hosts_file) and open(hosts_file).read() == wanted:
        return
    if os.path.exists(keystore):
        os.remove(keystore)
    subprocess.run(['keytool', '-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-validity', '3650',
                    '-dname', 'CN=stub', '-ext', 'SAN=' + ','.join('dns:' + h for h in HOSTS),
                    '-storetype', 'PKCS12', '-keystore', keystore, '-storepass', 'stubpass'], check=True)
    with open(hosts_file, 'w') as fh:
        fh.write(wanted)


if __name__ == '__main__':
    main()
