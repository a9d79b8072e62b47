@file:JvmName("DisclaimerFragmentKt")

package com.cydavo.qr.code.creator

internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
