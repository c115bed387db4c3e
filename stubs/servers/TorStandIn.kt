// Stand-in for Tor's SOCKS5 port (no authentication): every CONNECT, by host name or address, is carried
// to one local server, as Tor resolves an onion name to its service.
package gratis.anon.whistle.stubs

import java.io.Closeable
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class TorStandIn(private val target: InetSocketAddress, port: Int = 9050) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            while (true) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { client.use(::serve) } }
            }
        }
    }

    private fun serve(client: Socket) {
        val input = DataInputStream(client.getInputStream())
        val output = client.getOutputStream()
        if (input.read() != 5) return
        input.skipNBytes(input.read().toLong())
        // No-authentication is chosen whatever the client offered, where RFC 1928 answers 0xFF
        // when no offered method is acceptable.
        output.write(byteArrayOf(5, 0))
        val request = ByteArray(4).also(input::readFully)
        if (request[1].toInt() != 1) return output.write(byteArrayOf(5, 7, 0, 1, 0, 0, 0, 0, 0, 0))
        when (request[3].toInt()) {
            1 -> input.skipNBytes(4)
            3 -> input.skipNBytes(input.read().toLong())
            else -> input.skipNBytes(16)
        }
        // The requested port is skipped, so every connection reaches the target's port.
        input.skipNBytes(2)
        Socket(target.address, target.port).use { upstream ->
            output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(output) } }
            input.copyTo(upstream.getOutputStream())
        }
    }

    override fun close() = server.close()
}
