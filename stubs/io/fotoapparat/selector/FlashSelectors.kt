// Stand-in for Fotoapparat's flash selectors (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

fun off(): Collection<Flash>.() -> Flash? = { firstOrNull { it == Flash.Off } }

fun on(): Collection<Flash>.() -> Flash? = { firstOrNull { it == Flash.On } }

fun torch(): Collection<Flash>.() -> Flash? = { firstOrNull { it == Flash.Torch } }
