/*
 * Contract for a payment service handler. connect takes a ConfirmCallback and a Context, process
 * maps a byte array and an int to a byte array, and queryItems returns CardInfo records for a
 * QueryRequest. Four no-argument methods cover starting, stopping, closing and releasing.
 */
package app.payment;

import android.content.Context;

import java.util.ArrayList;

public abstract interface PayServiceHandler
{
    public abstract void connect(ConfirmCallback paramConfirmCallback, Context paramContext);

    public abstract void close();

    public abstract void release();

    public abstract byte[] process(byte[] paramArrayOfByte, int paramInt);

    public abstract ArrayList<CardInfo> queryItems(QueryRequest paramQueryRequest);

    public abstract void start();

    public abstract void stop();
}
