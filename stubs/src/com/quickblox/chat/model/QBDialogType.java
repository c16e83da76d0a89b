// Stand-in for the QuickBlox SDK's com.quickblox.chat.model.QBDialogType.
package com.quickblox.chat.model;

public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
