/*
 * What the data binding compiler generates for this app: the mapper that DataBindingUtil creates,
 * here joining the app's own mapper (ExtMseDataBinderMapper) and, through it, the base adapters'.
 * (Generated code; no registry serves it.)
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evrario.extmse.driver.ExtMseDataBinderMapper());
    }
}
