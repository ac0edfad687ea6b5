// Stand-in for the Umeng social SDK's share record SocializeEntity.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
