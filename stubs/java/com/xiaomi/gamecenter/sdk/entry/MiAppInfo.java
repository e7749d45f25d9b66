/*
 * Stand-in for the game center SDK's app info, a sign-in and billing SDK that is not part of this
 * project: AppApplication only keeps a static slot of this type.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
}
