// Stand-in for the app's backend (REST server and Socket.IO trip server), which can't be had here.
// One netty port serves both: Socket.IO (netty-socketio) under /socket.io/ and the REST endpoints,
// one per ApiInterface method, at /<methodName>. State lives in memory (Store), seeded from
// seed.json beside this file. Not part of the app: tests start it in-process, the README's start
// command through Launch, and it can run alone: java ... com.jalnoria.backend.BackendStub [port].
package com.jalnoria.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.ReferenceCountUtil;

public class BackendStub {
    private final SocketIOServer io;
    private final int port;
    final Store store;
    private final Api api;

    private BackendStub(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        config.setMaxFramePayloadLength(1024 * 1024);
        // The stand-in closes each REST connection, leaving TIME_WAIT sockets on its port: a restart on
        // the same port needs SO_REUSEADDR.
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        store = new Store();
        api = new Api(store, this);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_ENCODER, "rest", new RestHandler());
            }
        });
        // A client joins a trip's room by emitting its name; the app also listens on the room name.
        io.addEventListener("join", String.class, (client, room, ack) -> client.joinRoom(room));
        io.addEventListener("room", String.class, (client, room, ack) -> client.joinRoom(room));
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendStub start(int port) {
        BackendStub stub = new BackendStub(port == 0 ? freePort() : port);
        stub.io.start();
        return stub;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendStub stub = start(port);
        System.out.println("Backend stand-in on " + stub.getUrl());
    }

    /** The base URL the app's setting points at, ending with a slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        io.stop();
    }

    /** Emits a trip update to everyone in the trip's room; the event is the room name. */
    void emitTrip(String tripId, Map<String, Object> detail) {
        String room = "'" + tripId + "'";
        io.getRoomOperations(room).sendEvent(room, detail);
        for (com.corundumstudio.socketio.SocketIOClient client : io.getAllClients()) {
            if (!client.getAllRooms().contains(room)) {
                client.sendEvent(room, detail);
            }
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request as the handlers see it: fields from a JSON body, a multipart form or the query. */
    static class Request {
        final String path;
        final JsonObject body;
        final Map<String, byte[]> files = new HashMap<>();

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        String str(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
        }
    }

    @ChannelHandler.Sharable
    private class RestHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            FullHttpResponse response;
            try {
                response = handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = reply(HttpResponseStatus.INTERNAL_SERVER_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ReferenceCountUtil.release(request);
            }
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private FullHttpResponse handle(FullHttpRequest request) {
        QueryStringDecoder query = new QueryStringDecoder(request.uri());
        String path = query.path().replaceAll("^/+", "");
        if (request.method() == HttpMethod.GET && path.startsWith("uploads/")) {
            byte[] image = store.uploads.get(path);
            return image == null ? reply(HttpResponseStatus.NOT_FOUND, "text/plain", new byte[0])
                    : reply(HttpResponseStatus.OK, "image/png", image);
        }
        JsonObject body = new JsonObject();
        for (Map.Entry<String, List<String>> e : query.parameters().entrySet()) {
            body.addProperty(e.getKey(), e.getValue().get(0));
        }
        Request req = new Request(path, body);
        String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        if (request.method() == HttpMethod.POST && type.contains("boundary=")) {
            readMultipart(request, req);
        } else if (request.content().readableBytes() > 0) {
            String text = request.content().toString(StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
            }
        }
        JsonObject answer;
        synchronized (store) {
            answer = api.call(req);
        }
        if (answer == null) {
            return reply(HttpResponseStatus.NOT_FOUND, "application/json", "{\"success\":false,\"error_code\":404}".getBytes(StandardCharsets.UTF_8));
        }
        return reply(HttpResponseStatus.OK, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void readMultipart(FullHttpRequest request, Request req) {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
        try {
            for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                if (data instanceof FileUpload) {
                    req.files.put(data.getName(), ((FileUpload) data).get());
                } else if (data instanceof Attribute) {
                    String value = ((Attribute) data).getValue();
                    // A part sent as a JSON string value ("x") is unquoted.
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    req.body.addProperty(data.getName(), value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            decoder.destroy();
        }
    }

    private static FullHttpResponse reply(HttpResponseStatus status, String type, byte[] bytes) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
        return response;
    }
}
