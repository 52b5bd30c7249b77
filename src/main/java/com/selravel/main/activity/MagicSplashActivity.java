/*
 * Reuses SplashActivity unchanged under a separate activity class.
 */
package com.selravel.main.activity;

public class MagicSplashActivity extends SplashActivity {
}
