package com.sydato.module_common.fragment

/** The fragment that shows a guide module (a menu item's content). */
open class ModuleFragment : GuideFragment()
