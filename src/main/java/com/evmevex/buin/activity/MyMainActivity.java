package com.evmevex.buin.activity;

import android.app.Activity;

// Stand-in for the game's main screen: the game engine that fills it is a host, not rebuilt here.
public class MyMainActivity extends Activity {
}
