// Stand-in for the Getui push SDK's GTCmdMessage, the result of a push command.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
