declare namespace po = "urn:po";
declare function local:total($items as element()*) as xs:double
{
    sum(for $i in $items return $i/@price * $i/@qty)
};
let $t := local:total(//po:item)
return if ($t gt 10) then <order total="{$t}">{ //po:item[@qty > 1] }</order> else ()
