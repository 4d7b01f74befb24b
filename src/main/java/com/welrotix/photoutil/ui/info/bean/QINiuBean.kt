/*
 * A list type whose items each pair a nullable file key with a nullable token.
 */
package com.welrotix.photoutil.ui.info.bean

import java.util.ArrayList

class QINiuBean : ArrayList<QINiuBean.QINiuBeanItem>() {
    data class QINiuBeanItem(
        var fileKey: String?,
        var token: String?
    )
}
