/*
 * Companion helpers create and immediately show a short or long toast, storing the latest one in
 * the shared field.
 */
package com.elrivia.chatadoc.utils

import android.content.Context
import android.widget.Toast

class ToastUtil {

    companion object {
        /**
         * Reading this before either helper has run throws UninitializedPropertyAccessException.
         */
        lateinit var toast : Toast
        fun showToast(context : Context, message : String) {
            toast = Toast.makeText(context,message,Toast.LENGTH_SHORT)
            toast.show()
        }

        fun showLongToast(context: Context, message: String){
            toast = Toast.makeText(context,message,Toast.LENGTH_LONG)
            toast.show()
        }

    }


}
