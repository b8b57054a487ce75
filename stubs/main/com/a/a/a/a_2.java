// Stand-in for the crash-report kit's event kit: started by SplashActivity, it sends nothing.
package com.a.a.a;

public class a_2 {
}
