/*
 * Builds, with the Anko layout DSL, a vertical white screen for ID card verification: a TitleBar
 * on top, followed by an instruction line asking the user to scan both sides of the card, inset
 * from both edges.
 */
package com.telveria.creditcard.view

import android.widget.LinearLayout
import com.telveria.creditcard.R
import com.telveria.creditcard.base.BaseActivity
import com.telveria.creditcard.widget.TitleBar
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class TestView : AnkoComponent<BaseActivity> {
    val ET_ID = 0x1001
    override fun createView(ui: AnkoContext<BaseActivity>) = with(ui) {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColorResource = R.color.WHITE
            // The second argument, 0, is the theme resource passed to ankoView; zero applies no
            // extra theme to the TitleBar.
            ankoView({ TitleBar(it) }, 0) {
                setTitle("身份证验证")
            }

            textView {
                text = "请按要求分别扫描身份证正反面"
                textColorResource = R.color.colorText
            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                    .apply {
                        // dip converts 20 dp to pixels for the current screen density, using the
                        // linearLayout's context.
                        leftMargin = this@linearLayout.context.dip(20)
                        // The right margin copies the left margin, so the text is inset equally on
                        // both sides.
                        rightMargin = leftMargin
                    }
        }
    }
}
