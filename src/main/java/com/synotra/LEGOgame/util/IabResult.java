package com.synotra.LEGOgame.util;

// The outcome of a billing operation: a response code (the store's are 0 and up, the helper's own
// are negative) and a message.
public class IabResult
{
    int mCode;
    String mMessage;

    public IabResult(int response, String message)
    {
        mCode = response;
        mMessage = message;
    }

    public boolean isSuccess()
    {
        return mCode == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage + " (response " + mCode + ")";
    }
}
