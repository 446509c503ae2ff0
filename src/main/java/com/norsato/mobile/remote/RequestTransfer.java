/*
 * Couples one Request to the stream codec: writeTo serialises the request through a BatchWriter
 * with the client's registry and RequestSerializer, and readFrom decodes the reply into decoder,
 * from which RemoteClient builds its Response. readFrom has to run before decoder is used.
 */
package com.norsato.mobile.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.serial.stream.BatchWriter;
import app.serial.stream.ObjectDecoder;
import app.serial.stream.SerialReader;
import app.serial.stream.SerialWriter;

final class RequestTransfer implements Transfer {
    final RemoteClient client;
    final Request request;
    /**
     * Null until readFrom runs; each readFrom replaces it with a new decoder.
     */
    ObjectDecoder decoder;//解码器，读入返回值时要用到
    RequestTransfer(RemoteClient client,Request request){
        this.client = client;
        this.request = request;
    }
    public void writeTo(OutputStream output) throws IOException {
        //序列化基本过程
        SerialWriter sw = new SerialWriter(output);
        BatchWriter writer = new BatchWriter(client.registry);
        writer.begin(sw);
        writer.addObject(request, RemoteClient.requestSerializer);
        writer.commit();
    }
    public void readFrom(InputStream input) throws IOException {
        SerialReader sr = new SerialReader(input);
        decoder = new ObjectDecoder(client.registry);
        decoder.readFrom(sr);
    }
}
