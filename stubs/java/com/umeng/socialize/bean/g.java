// Stand-in for the Umeng social SDK's share platform type under its obfuscated name
// com.umeng.socialize.bean.g; SHARE_MEDIA's constants are of this type.
package com.umeng.socialize.bean;

public interface g {
}
