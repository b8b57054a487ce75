// Stand-in for the crash-report kit's event kit (Answers): started by SplashActivity, it sends nothing.
package com.crashlytics.android.answers;

public class Answers {
}
