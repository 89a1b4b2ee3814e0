// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.module

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Options

class Module {
    val definitions = ArrayList<BeanDefinition<*>>()

    fun declareDefinition(definition: BeanDefinition<*>, options: Options) {
        definitions.add(definition)
    }
}
