/*
 * Turns an OkGo HTTP response into the type argument of the concrete subclass, which must be
 * AMBaseDto with its own type argument. A 402 code in the body sends an app broadcast and fails
 * the call instead of returning data.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Intent;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.ralnerex.everyonewitnessed.EwApplication;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.xingzhi.android.open.tool.ConvertTool;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class NewsCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        // Works only when the subclass fixes T, as in an anonymous new
        // NewsCallback<AMBaseDto<X>>(){}; a type argument without its own type argument is
        // rejected on the next line.
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        // The finally closes the body also when parsing throws.
        try {
            if (((ParameterizedType) type).getRawType() == AMBaseDto.class) {
                T data = ConvertTool.fromJson(jsonReader, type);
                AMBaseDto baseDto = (AMBaseDto) data;
                // 402：用户信息过期，广播通知
                if (baseDto.code == 402) {
                    response.close();
                    Intent intent = new Intent();
                    intent.setAction("com.ralnerex.everyonewitnessed");
                    EwApplication.getInstance().sendBroadcast(intent);
                    // Throwing sends the call down the error path, so callers never receive the
                    // expired data.
                    throw new IllegalStateException("用户信息过期");
                }
                response.close();
                return data;
            } else {
                response.close();
                throw new IllegalStateException("基类错误无法解析!");
            }
        } finally {
            response.close();
        }
    }
}
