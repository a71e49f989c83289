/*
 * Provides a static printChat hook for EMMessage objects; its body is empty.
 */
package com.elrivia.be.act;

import com.hyphenate.chat.EMMessage;

public class PrintUtls {
    public static void printChat(EMMessage emMessage){
    }
}
