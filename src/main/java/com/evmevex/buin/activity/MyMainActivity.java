package com.evmevex.buin.activity;

import android.app.Activity;

// Stand-in for the game's main screen: the game engine that fills it in the shipped app is a host that is not rebuilt here.
public class MyMainActivity extends Activity {
}
