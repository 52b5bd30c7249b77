package android.arch.sdk.core.util;

import android.content.Context;

public class ResUtils
{
    /**
     * The id resource of this name in the host app's package, 0 if there is none.
     */
    public static int getId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
