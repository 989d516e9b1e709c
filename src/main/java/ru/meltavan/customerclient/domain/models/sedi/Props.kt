package ru.meltavan.customerclient.domain.models.sedi

 /**
  * Field names serve as serialized keys, so renaming them changes the wire format.
  */
 data class Props(
    val Properties: List<Properties>,
    val iD: Int
)
