/*
 * Stand-in for the beacon (proximity) SDK's
 * com.ralrelix.android.converter.ProtocolMessageConverter. The SDK drives the device's Bluetooth
 * radio and the maker's servers and is not served here, so this is a plain stand-in: the SDK's
 * wire format is its maker's, so this converter reads and writes no type, and RestTemplate never
 * picks it.
 */
package com.ralrelix.android.converter;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import java.util.Collections;
import java.util.List;

/**
 * Converts the SDK's protocol messages; here, none.
 */
public class ProtocolMessageConverter implements HttpMessageConverter<Object> {

    @Override
    public boolean canRead(Class<?> type, MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(Class<?> type, MediaType mediaType) {
        return false;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return Collections.emptyList();
    }

    @Override
    public Object read(Class<?> type, HttpInputMessage input) {
        throw new HttpMessageNotReadableException("no protocol messages in this build");
    }

    @Override
    public void write(Object message, MediaType mediaType, HttpOutputMessage output) {
        throw new HttpMessageNotWritableException("no protocol messages in this build");
    }
}
