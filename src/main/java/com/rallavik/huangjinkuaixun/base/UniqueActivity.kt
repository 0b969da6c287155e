/*
 * Runs a UniFragment subclass as a full screen. launcher builds an intent naming the fragment
 * class, and execute starts UniqueActivity. onCreate then instantiates that class through the
 * FragmentFactory into a FrameLayout with a generated id, using all intent extras as its
 * arguments. UniFragment maps onCreate to onCreateWithExtras and onViewCreated to
 * onPostActivityCreated, so subclasses touch their views only in the latter.
 */
package com.rallavik.huangjinkuaixun.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Hosts the one UniFragment that its launcher names, with the launcher's extras as its arguments.
 */
class UniqueActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        setContentView(container)
        // On recreation the FragmentManager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory
                    .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.extras
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        }
    }

    abstract class UniFragment : Fragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            onCreateWithExtras(savedInstanceState, arguments)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            onPostActivityCreated(savedInstanceState)
        }

        abstract fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?)

        abstract fun onPostActivityCreated(savedInstanceState: Bundle?)

        fun finish() {
            activity?.finish()
        }
    }

    class Builder(private val context: Context?, private val fragment: Fragment?, clazz: Class<out UniFragment>) {
        /**
         * With no context the fragment supplies one, so it must already be attached.
         */
        private val intent = Intent(context ?: fragment!!.requireContext(), UniqueActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, clazz.name)

        fun execute() {
            if (fragment != null) fragment.startActivity(intent) else context!!.startActivity(intent)
        }

        fun execute(requestCode: Int) {
            if (fragment != null) fragment.startActivityForResult(intent, requestCode)
            else (context as android.app.Activity).startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "uniFragment"

        fun launcher(context: Context, clazz: Class<out UniFragment>) = Builder(context, null, clazz)

        fun launcher(fragment: Fragment, clazz: Class<out UniFragment>) = Builder(null, fragment, clazz)
    }
}
