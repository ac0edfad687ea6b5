// Stand-in for the Umeng social SDK's share record under its obfuscated name
// com.umeng.socialize.bean.m.
package com.umeng.socialize.bean;

public class m {
}
